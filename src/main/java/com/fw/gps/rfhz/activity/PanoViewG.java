/*
 * Street view of the Google map SDK. No map SDK is here, and DeviceTracking never shows the
 * button that opens this screen, so it is the plainest screen that shows the device's position.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import common.AppPrefs;

/**
 * The screen is a single TextView set as the whole content, holding the current device's name from
 * AppPrefs.
 */
public class PanoViewG extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens, the title bar is not removed here.
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(AppPrefs.getInstance(this).getDeviceName());
        setContentView(text);
    }
}
