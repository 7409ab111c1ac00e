/*
 * Builds the home screen: one button per module screen, added in code order to the entries layout.
 * The UserInfo entry is added only for login type 0. A banner shows when AppPrefs holds a
 * non-empty ad text, and opens Web with that text as title and the stored ad URL. The device name
 * is refreshed in onResume, so a device picked elsewhere shows on return.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.rfhz.R;

import common.AppPrefs;

/**
 * The current device and one entry per module screen. The first tab of Main, and the screen a
 * device-number login opens.
 */
public class Home extends Activity {

    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        entries = (LinearLayout) findViewById(R.id.home_entries);

        // Declared final so the click listener can use it as the Web screen's title.
        final String ad = AppPrefs.getInstance(this).getAd();
        if (ad.length() > 0) {
            TextView adView = (TextView) findViewById(R.id.home_ad);
            adView.setText(ad);
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from AppPrefs at click time, not when the banner is set up.
                    startActivity(new Intent(Home.this, Web.class).putExtra("title", ad)
                            .putExtra("url", AppPrefs.getInstance(Home.this).getAdUrl()));
                }
            });
        }

        addEntry(R.string.module_tracking, DeviceTracking.class);
        addEntry(R.string.module_geofence, Enclosure.class);
        addEntry(R.string.setting_title, Setting.class);
        addEntry(R.string.health, Healthy.class);
        addEntry(R.string.device_setup, Conversation.class);
        addEntry(R.string.remote_photo, Photo.class);
        // Every other entry is shown for all login types.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            addEntry(R.string.user_info, UserInfo.class);
        }
    }

    /**
     * title is a string resource id, which Button.setText(int) resolves.
     */
    private void addEntry(int title, final Class<?> screen) {
        Button entry = new Button(this);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, screen));
            }
        });
        // Buttons are appended, so the screen order follows the order of the addEntry calls.
        entries.addView(entry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.home_device_name)).setText(AppPrefs.getInstance(this).getDeviceName());
    }

    /** Inside Main's tabs, Back is Main's: it offers to exit. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When embedded in Main, the key goes to Main; a standalone Home uses normal handling.
        if (getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
