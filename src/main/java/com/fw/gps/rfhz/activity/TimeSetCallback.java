/*
 * Takes the hour and minute chosen in a picker and writes them as HH:mm into the button held by
 * its TimeButtonListener.
 */
package com.fw.gps.rfhz.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetCallback implements TimePickerDialog.OnTimeSetListener {

    final TimeButtonListener listener;

    TimeSetCallback(TimeButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are set. Today's date and seconds remain, but the HH:mm format
        // drops them.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        listener.button.setText(listener.activity.timeFormat.format(cal.getTime()));
    }
}
