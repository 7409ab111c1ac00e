/*
 * Checks the rows of the Healthy screen and the settings screens they open: pedometer, alarm clock
 * and pill reminders, sedentary reminders and temperature requests. open logs into the given
 * account, stores the device id, goes from Home to Healthy and waits for the device settings to
 * load. rows reads the row titles, and openRow clicks a row by its title. Assertions look at field
 * values, toasts and the device commands the platform records, often wrapped in sendToSilentDevice
 * so that the timeout toasts appear.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class HealthyTest extends PlatformTest {

    /**
     * The device id is stored after login and before Home is created, so the screens read that
     * device. Every Home entry labelled with the health string is clicked. The wait ends once
     * GetDeviceSetInfo has been requested and the latest dialog has closed.
     */
    private Healthy open(String account, int deviceId) {
        login(account, "123456", false);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(deviceId);
        Home home = Robolectric.setupActivity(Home.class);
        android.view.ViewGroup entries = home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(home.getString(R.string.health))) {
                entries.getChildAt(i).performClick();
            }
        }
        Healthy healthy = next(home);
        waitUntil(() -> platform.last("GetDeviceSetInfo") != null && !ShadowDialog.getLatestDialog().isShowing());
        return healthy;
    }

    /**
     * Builds each row view through the adapter with no recycled view, so titles come from the
     * adapter's data even for rows that are not laid out on screen.
     */
    private static List<String> rows(Healthy healthy) {
        ListView list = healthy.findViewById(R.id.stockgrid);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the row by its title rather than by position, so the same call works whatever rows the
     * device shows.
     */
    private static <T extends Activity> T openRow(Healthy healthy, int title) {
        shadowOf((ListView) healthy.findViewById(R.id.stockgrid)).performItemClick(rows(healthy).indexOf(healthy.getString(title)));
        return next(healthy);
    }

    @Test
    public void rowsOfTheModelOpenTheirScreens() {
        Healthy healthy = open("models", 217);
        // Device 217 on the models account must show six rows, and the blood_pressure title must
        // open MeasuingBodyTemperature.
        assertEquals(6, rows(healthy).size());
        assertTrue(openRow(healthy, R.string.sports_data) instanceof DataSheet);
        assertTrue(openRow(healthy, R.string.blood_pressure) instanceof MeasuingBodyTemperature);
        assertTrue(openRow(healthy, R.string.blood_oxygen) instanceof BloodOxygen);
    }

    @Test
    public void pedometerShowsAndSendsItsSettings() throws Exception {
        StepNewSetting steps = openRow(open("demo", 101), R.string.pedometer);
        // The fields fill in only after the settings load, so the wait watches etBuJu; unchecking
        // the switch then sends PEDO "0".
        waitUntil(() -> ((EditText) steps.findViewById(R.id.etBuJu)).length() > 0);
        assertEquals("70", ((EditText) steps.findViewById(R.id.etBuJu)).getText().toString());
        assertEquals("60", ((EditText) steps.findViewById(R.id.etTiZhong)).getText().toString());
        CheckBox pedometer = steps.findViewById(R.id.pedometer_switch);
        assertTrue(pedometer.isChecked());
        pedometer.performClick();
        assertEquals("0", command("PEDO").getString("parameter"));

        steps.findViewById(R.id.step_time_set).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        ((TextView) slots.findViewById(R.id.time_start_1)).setText("13:00");
        slots.findViewById(R.id.time_save).performClick();
        assertEquals(steps.getString(R.string.step_time_seg_err), ShadowToast.getTextOfLatestToast());
        ((TextView) slots.findViewById(R.id.time_start_1)).setText("07:00");
        slots.findViewById(R.id.time_save).performClick();
        command("WALKTIME");
        assertEquals("07:00-12:00,13:00-17:00,18:00-20:00", platform.lastCommand("WALKTIME").getString("parameter"));

        // Leaving with no changes sends no UpdateStep. A reopened screen shows the first slot, and
        // changing etTiZhong to 65 makes leaving send Tizhong "65".
        steps.findViewById(R.id.button_back).performClick();
        idleFor(100);
        assertNull(platform.last("UpdateStep"));
        StepNewSetting again = Robolectric.setupActivity(StepNewSetting.class);
        waitUntil(() -> ((EditText) again.findViewById(R.id.etTiZhong)).length() > 0);
        assertEquals("07:00-12:00", ((TextView) again.findViewById(R.id.etimestr)).getText().toString());
        ((EditText) again.findViewById(R.id.etTiZhong)).setText("65");
        again.findViewById(R.id.button_back).performClick();
        waitUntil(() -> platform.last("UpdateStep") != null);
        assertEquals("65", platform.last("UpdateStep").params.get("Tizhong"));
    }

    @Test
    public void medicineRemindersGoBackAsDrinkRemind() throws Exception {
        Healthy healthy = open("models", 208);
        Clock clock = openRow(healthy, R.string.alarm_clock);
        // Device 208 shows 09:00 first; after saving and returning, its reminders go out as
        // DRINKREMIND, starting with the 09:00 and 15:00 entries.
        assertEquals("09:00", ((TextView) clock.findViewById(R.id.clock_time)).getText().toString());
        clock.findViewById(R.id.save_button).performClick();
        returnTo(healthy, clock);
        assertTrue(command("DRINKREMIND").getString("parameter").startsWith("09:00-1-1,15:00-1-2"));
    }

    @Test
    public void pillReminderIsSentFromItsEditor() throws Exception {
        Clock clock = openRow(open("demo", 101), R.string.alarm_clock);
        // On device 101 the editor opened from the time field times out against a silent device,
        // yet still sends TAKEPILLS starting with the 08:00 entry.
        clock.findViewById(R.id.clock_time).performClick();
        ClockEdit edit = next(clock);
        sendToSilentDevice(() -> edit.findViewById(R.id.save_button).performClick());
        assertEquals(edit.getString(R.string.clock_set_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(command("TAKEPILLS").getString("parameter").startsWith("08:00-1-1,1"));
    }

    @Test
    public void sedentaryReminderSetsIntervalAndWorkTimes() throws Exception {
        Healthy healthy = open("models", 217);
        SedentaryReminder sedentary = openRow(healthy, R.string.sedentary);
        TextView interval = sedentary.findViewById(R.id.txt_interval0);
        assertEquals("30", interval.getText().toString());
        interval.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = HealthTest.find(picker.getWindow().getDecorView(), NumberPicker.class);
        // Moves the wheel one position up; the test only checks that the interval ends up above
        // 30, then reuses that value in the final command.
        wheel.setValue(wheel.getValue() + 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        String minutes = interval.getText().toString();
        assertTrue(Integer.parseInt(minutes) > 30);

        ((EditText) sedentary.findViewById(R.id.txt_work_end_minute)).setText("");
        // With the end minute empty, the work-time submit sends nothing.
        sedentary.findViewById(R.id.btn_work_submit).performClick();
        assertNull(platform.lastCommand("SEDENTARYWORKTIME"));
        sedentary.findViewById(R.id.txt_work_start_hour).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The start is set through the time picker to 9:15 and the end minute to 30; the command
        // sent is "09-30,17-30", and the silent device brings set_is_failed.
        start.updateTime(9, 15);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) sedentary.findViewById(R.id.txt_work_end_minute)).setText("30");
        sendToSilentDevice(() -> sedentary.findViewById(R.id.btn_work_submit).performClick());
        assertEquals(sedentary.getString(R.string.set_is_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("09-30,17-30", command("SEDENTARYWORKTIME").getString("parameter"));

        sedentary.findViewById(R.id.btn_submit).performClick();
        // The wait needs both the SEDENTARY command and the screen finishing; a JSON error becomes
        // AssertionError, so the lambda throws nothing checked.
        waitUntil(() -> {
            try {
                return platform.lastCommand("SEDENTARY") != null && sedentary.isFinishing();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The parameter is 1 followed by the interval chosen above, for example "1,31" if the
        // interval read 31.
        assertEquals("1," + minutes, platform.lastCommand("SEDENTARY").getString("parameter"));
    }

    @Test
    public void model215RequestsTheTemperature() throws Exception {
        Healthy healthy = open("demo", 102);
        // Device 102's temperature row asks for confirmation; confirming against a silent device
        // still sends GETTEMP and ends with the time_out toast.
        sendToSilentDevice(() -> {
            shadowOf((ListView) healthy.findViewById(R.id.stockgrid)).performItemClick(rows(healthy).indexOf(healthy.getString(R.string.temp)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        command("GETTEMP");
        assertEquals(healthy.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
    }
}
