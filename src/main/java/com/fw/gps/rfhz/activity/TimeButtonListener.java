/*
 * Opens a 24-hour time picker at a button's captured time, and through TimeSetCallback writes the
 * picked time back into that same button.
 */
package com.fw.gps.rfhz.activity;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

class TimeButtonListener implements View.OnClickListener {

    final StepNewSetting activity;
    /**
     * Fixed when the listener is bound, so the picker always opens at this time, even after the
     * button text changes.
     */
    final Date date;
    final Button button;

    TimeButtonListener(StepNewSetting setting, Date date, Button button) {
        this.activity = setting;
        this.date = date;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimeSetCallback(this), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        dialog.show();
    }
}
