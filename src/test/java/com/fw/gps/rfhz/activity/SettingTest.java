/*
 * Drives the Setting activity under Robolectric against the test platform that PlatformTest
 * provides. open stores a device id, starts the activity and waits until the settings request is
 * seen and the loading dialog is gone. rows reads every row title through the list adapter, and
 * click taps the row with a given title. confirm presses OK and returns the command the platform
 * received. The tests chain open, click and confirm, then check the recorded command's type and
 * parameter. Before reopening a dialog they wait for the next GetDeviceSetInfo reply, so the
 * dialog shows the stored value.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class SettingTest extends PlatformTest {

    /** Opens Setting for the given device of the logged-in account, once its settings arrived. */
    static Setting open(PlatformTest test, int deviceId) {
        // The id is stored before setupActivity, because setupActivity creates and resumes the
        // activity at once.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(deviceId);
        Setting setting = Robolectric.setupActivity(Setting.class);
        // This relies on the activity having shown a dialog by now, because getLatestDialog gives
        // null if none was ever shown.
        waitUntil(() -> test.platform.last("GetDeviceSetInfo") != null && !ShadowDialog.getLatestDialog().isShowing());
        return setting;
    }

    static List<String> rows(Setting setting) {
        ListView list = setting.findViewById(R.id.setting_list);
        List<String> titles = new ArrayList<String>();
        // getView with a null convertView inflates a fresh row for each index, so titles are read
        // even for rows that are not laid out on screen.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            titles.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.setting_item_title)).getText().toString());
        }
        return titles;
    }

    static void click(Setting setting, String title) {
        // The title must be one of the current rows, since indexOf gives -1 otherwise; with
        // duplicate titles the first match is always the one clicked.
        shadowOf((ListView) setting.findViewById(R.id.setting_list)).performItemClick(rows(setting).indexOf(title));
    }

    /** Presses OK on the dialog the row opened and waits for the command to reach the device. */
    JSONObject confirm() throws Exception {
        // The count is taken before pressing OK, so the new command sits at index sent; with 3
        // stored commands, the first new one is at index 3.
        int sent = platform.table("commands").length();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            try {
                return platform.table("commands").length() > sent;
            } catch (Exception e) {
                // table throws a checked exception, which the lambda cannot pass on, so it is
                // turned into a test failure.
                throw new AssertionError(e);
            }
        });
        return platform.table("commands").getJSONObject(sent);
    }

    @Test
    public void everyRowOfEveryModelOpensItsDialogOrScreen() throws Exception {
        login("models", "123456", false);
        JSONArray devices = platform.table("devices");
        for (int d = 0; d < devices.length(); d++) {
            // Only devices whose userId is 2 are opened; every other device row is skipped.
            if (devices.getJSONObject(d).getInt("userId") != 2) {
                continue;
            }
            Setting setting = open(this, devices.getJSONObject(d).getInt("id"));
            List<String> titles = rows(setting);
            assertEquals(setting.getString(R.string.row_device_info), titles.get(0));
            assertEquals(setting.getString(R.string.row_factory_reset), titles.get(titles.size() - 1));
            // Titles must be unique, because click finds a row by indexOf; a duplicate would
            // always reach the first copy.
            assertEquals(titles.size(), new java.util.HashSet<String>(titles).size());
            // The final factory-reset row is left out of the loop;
            // commandsGoToTheDeviceAndItsAnswerShows confirms it and ends on Login.
            for (String title : titles.subList(0, titles.size() - 1)) {
                // The dialog shown before the click is kept, so a row passes only if it starts an
                // activity or shows a dialog that is both new and showing (&& binds before ||).
                Dialog before = ShadowDialog.getLatestDialog();
                click(setting, title);
                Intent screen = shadowOf(setting).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(title, screen != null || dialog != before && dialog.isShowing());
                // The new dialog is dismissed, so the next row's check starts from a closed
                // dialog.
                if (dialog != before) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Test
    public void commandsGoToTheDeviceAndItsAnswerShows() throws Exception {
        login("models", "123456", false);
        Setting setting = open(this, 213);
        click(setting, setting.getString(R.string.row_profile));
        JSONObject profile = confirm();
        assertEquals("PROFILE", profile.getString("type"));
        assertEquals("1", profile.getString("parameter"));
        // The answered-reply toast can appear after confirm returns, so the test polls for it.
        waitUntil(() -> setting.getString(R.string.reply_device_answered).equals(ShadowToast.getTextOfLatestToast()));

        // The fall-detection command is sent inside sendToSilentDevice, and the toast afterwards
        // is the no-answer text; the command is still recorded with parameter 1,0.
        sendToSilentDevice(() -> {
            click(setting, setting.getString(R.string.row_fall_detection));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals(setting.getString(R.string.reply_no_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("1,0", command("FALLDOWN").getString("parameter"));
        click(setting, setting.getString(R.string.row_power_off));
        assertEquals("POWEROFF", confirm().getString("type"));

        setting.findViewById(R.id.setting_record).performClick();
        SettingRecord record = next(setting);
        ListView list = record.findViewById(R.id.record_list);
        // The record list should hold the three commands sent above: profile, fall detection and
        // power off.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 1 is the fall-detection command. Rows 0 and 2 end in the waiting and answered record
        // texts.
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString().startsWith("FALLDOWN 1,0"));
        assertTrue(record(list, 0).endsWith(setting.getString(R.string.record_waiting)));
        assertTrue(record(list, 2).endsWith(setting.getString(R.string.record_answered)));

        click(setting, setting.getString(R.string.row_factory_reset));
        assertEquals("FACTORY", confirm().getString("type"));
        // Confirming factory reset ends with Login being started, possibly after a delay, hence
        // the wait.
        waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    private static String record(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text2)).getText().toString();
    }

    private static <T extends android.view.View> T inDialog(Class<T> type) {
        // Looks for a view of the given type under the latest dialog's decor view.
        return HealthTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    @Test
    public void whatIsSetShowsWhenTheDialogOpensAgain() throws Exception {
        // The first device row gets dnd and ans set to 1 before login, so those settings start
        // switched on.
        platform.table("devices").getJSONObject(0).getJSONObject("settings").put("dnd", "1").put("ans", "1");
        login("demo", "123456", false);
        Setting setting = open(this, 101);
        click(setting, setting.getString(R.string.row_sos_numbers));
        inDialog(EditText.class).setText("13800000099");
        // The typed number replaces the first SOS number, the second stored number is kept, and
        // the third field is empty.
        assertEquals("13800000099,13800000012,", confirm().getString("parameter"));
        // Each confirmed command is followed by a fresh settings fetch, so the expected reply
        // count goes 2, 3, 4, 5 below.
        waitForReply("GetDeviceSetInfo", 2);
        click(setting, setting.getString(R.string.row_sos_numbers));
        assertEquals("13800000099", inDialog(EditText.class).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(setting, setting.getString(R.string.row_answer_mode));
        assertEquals("1", confirm().getString("parameter"));
        waitForReply("GetDeviceSetInfo", 3);
        click(setting, setting.getString(R.string.row_do_not_disturb_2));
        assertEquals("1", confirm().getString("parameter"));
        waitForReply("GetDeviceSetInfo", 4);
        click(setting, setting.getString(R.string.row_do_not_disturb_2));
        // Checking the second radio button sends 0. Reopening the dialog then shows that button
        // checked, so the choice survives the settings reload.
        inDialog(RadioGroup.class).check(inDialog(RadioGroup.class).getChildAt(1).getId());
        assertEquals("0", confirm().getString("parameter"));
        waitForReply("GetDeviceSetInfo", 5);
        click(setting, setting.getString(R.string.row_do_not_disturb_2));
        assertTrue(((RadioButton) inDialog(RadioGroup.class).getChildAt(1)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();

        // Opening a second device reuses the same login; its work-mode dialog defaults to sending
        // 1.
        Setting model215 = open(this, 102);
        click(model215, model215.getString(R.string.row_work_mode));
        assertEquals("1", confirm().getString("parameter"));
    }

    @Test
    public void timingSwitchOffSendsTheShownRange() throws Exception {
        login("models", "123456", false);
        Setting setting = open(this, 212);
        click(setting, setting.getString(R.string.swithtime));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("07:00,22:00,,", command("SPOFOFF").getString("parameter"));
    }

    @Test
    public void modelsGetTheirRows() {
        login("models", "123456", false);
        List<String> model12 = rows(open(this, 200));
        // Device 200 gets exactly five rows, one of them the reset row.
        assertEquals(5, model12.size());
        assertTrue(model12.contains(RuntimeEnvironment.getApplication().getString(R.string.hht_reset_device)));
        List<String> model214 = rows(open(this, 211));
        assertTrue(model214.contains(RuntimeEnvironment.getApplication().getString(R.string.row_phone_book)));
        assertTrue(model214.contains(RuntimeEnvironment.getApplication().getString(R.string.row_reminders)));
        Setting model166 = open(this, 205);
        click(model166, model166.getString(R.string.row_report_mode));
        // -1 means no radio button is checked, so the report-mode dialog must open with a choice
        // already made.
        assertTrue(inDialog(RadioGroup.class).getCheckedRadioButtonId() != -1);
    }
}
