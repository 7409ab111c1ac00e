/*
 * Walks the screens reached from Setting for a given device, using SettingTest's open and click to
 * get to each row. Each test adjusts fake platform tables, drives a child screen, and checks the
 * request or device command it sent. Where a screen returns, the test also checks that reopening
 * shows the saved value. Demo's device 101 reaches device info, password and the newer phone book.
 * The "models" user's devices 208, 211 and 215 reach the model-specific older phone book, alarm
 * clock and timing switch.
 */
package com.fw.gps.rfhz.activity;

import static com.fw.gps.rfhz.activity.SettingTest.click;
import static com.fw.gps.rfhz.activity.SettingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import common.AppPrefs;
import o.PhotoPickDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends PlatformTest {

    /**
     * The view with that id must be a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInfoShowsEditsAndCopies() throws Exception {
        login("demo", "123456", false);
        Setting setting = open(this, 101);
        // The time zone is set on the fake device before DeviceInfo opens, so its spinner must map
        // Morocco Standard Time to the "(UTC) Casablanca" entry.
        platform.table("devices").getJSONObject(0).put("timeZone", "Morocco Standard Time");
        click(setting, setting.getString(R.string.row_device_info));
        DeviceInfo info = next(setting);
        // The serial number is filled from the device reply, so waiting on it means the other
        // fields are filled as well.
        waitUntil(() -> text(info, R.id.device_info_sn).length() > 0);
        assertEquals("(UTC) Casablanca", ((Spinner) info.findViewById(R.id.time_settings)).getSelectedItem());
        assertEquals("Grandpa's watch", text(info, R.id.device_info_model));
        assertEquals("2027-06-30", text(info, R.id.device_info_hire_expire_time));
        assertEquals("13900000101", text(info, R.id.device_info_phone));

        // Copy puts the ICCID exactly as shown onto the clipboard.
        info.findViewById(R.id.device_info_iccid_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(info, R.id.device_info_iccid), clipboard.getText().toString());

        // broadcast_edit toggles editing. The first click opens the name for editing; the second
        // saves it through UpdateDevice, after which the model line shows the new name and the
        // server's time zone is stored in AppPrefs.
        info.findViewById(R.id.broadcast_edit).performClick();
        ((EditText) info.findViewById(R.id.device_info_name)).setText("Grandpa");
        info.findViewById(R.id.broadcast_edit).performClick();
        waitUntil(() -> "Grandpa".equals(text(info, R.id.device_info_model)));
        assertEquals("Grandpa", platform.last("UpdateDevice").params.get("DeviceName"));
        assertEquals("Morocco Standard Time", AppPrefs.getInstance(info).getTimeZone());

        // An empty server time zone must leave the time-zone text empty rather than picking a list
        // entry.
        platform.table("devices").getJSONObject(0).put("timeZone", "");
        click(setting, setting.getString(R.string.row_device_info));
        DeviceInfo unlisted = next(setting);
        waitUntil(() -> text(unlisted, R.id.device_info_sn).length() > 0);
        assertEquals("", text(unlisted, R.id.device_info_time_zone));
    }

    @Test
    public void passwordIsCheckedThenChanged() {
        login("demo", "123456", false);
        Setting setting = open(this, 101);
        click(setting, setting.getString(R.string.row_password));
        Password password = next(setting);
        // The checks run in order. Empty fields and then a mismatched repeat are rejected locally
        // with no ChangePassword request. A wrong old password is then refused by the server, and
        // only the right one closes the screen.
        password.findViewById(R.id.password_save).performClick();
        assertEquals(password.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.password_old)).setText("wrong");
        ((EditText) password.findViewById(R.id.password_new)).setText("654321");
        ((EditText) password.findViewById(R.id.password_repeat)).setText("654322");
        password.findViewById(R.id.password_save).performClick();
        assertEquals(password.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        assertNull(platform.last("ChangePassword"));

        ((EditText) password.findViewById(R.id.password_repeat)).setText("654321");
        password.findViewById(R.id.password_save).performClick();
        waitUntil(() -> password.getString(R.string.password_wrong).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.password_old)).setText("123456");
        password.findViewById(R.id.password_save).performClick();
        waitUntil(password::isFinishing);
        // The new password must work for a fresh login.
        assertTrue(login("demo", "654321", false) instanceof Main);
    }

    @Test
    public void phoneBookSlotIsEditedWithAnAvatar() throws Exception {
        // Granted in advance so the avatar flow does not stop on permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("demo", "123456", false);
        Setting setting = open(this, 101);
        click(setting, setting.getString(R.string.row_phone_book));
        PhoneBook2 book = next(setting);
        ListView list = book.findViewById(R.id.listView);
        // Waits for all 15 slots and for "Mum" in the first slot, so the list is filled before a
        // row is picked.
        waitUntil(() -> list.getAdapter().getCount() == 15 && text(book, R.id.nameText).equals("Mum"));

        // Row 2 opens the editor for the third slot, which the command below sends as slot 3.
        shadowOf(list).performItemClick(2);
        PhoneBook2Edit edit = next(book);
        ((EditText) edit.findViewById(R.id.nameEdit)).setText("Anne-Marie");
        ((EditText) edit.findViewById(R.id.phoneEdit)).setText("13800000013");
        // The pick-photo button starts a gallery pick; its result is handed in directly with
        // request code 2.
        edit.findViewById(R.id.avatarView).performClick();
        ((PhotoPickDialog) ShadowDialog.getLatestDialog()).pickPhotoButton.performClick();
        Uri picked = Uri.parse("content://media/picture/1");
        Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new android.content.pm.ActivityInfo();
        cropper.activityInfo.packageName = "crop";
        cropper.activityInfo.name = "Crop";
        // A resolver is registered for the crop intent so the editor can find and start a crop
        // activity.
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(crop, cropper);
        edit.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        Intent started = shadowOf(edit).getNextStartedActivity();
        // Other activities may be queued ahead of the crop one, so the queue is drained up to the
        // crop intent.
        while (started != null && !"com.android.camera.action.CROP".equals(started.getAction())) {
            started = shadowOf(edit).getNextStartedActivity();
        }
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop by copying photo.png to the EXTRA_OUTPUT name under the temp
        // folder; request code 3 then reports the crop as done.
        Files.copy(Paths.get("stubs/server/files/photo.png"), new File(edit.getExternalFilesDir("temp"), output.getLastPathSegment()).toPath());
        edit.onActivityResult(3, Activity.RESULT_OK, null);
        // The first save goes to a device that does not answer and must show command_failed. The
        // second save succeeds and closes the editor.
        sendToSilentDevice(() -> edit.findViewById(R.id.saveButton).performClick());
        assertEquals(edit.getString(R.string.command_failed), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil(edit::isFinishing);
        // The PHBX parameter begins with slot 3, the name, the number and then the avatar data as
        // hex.
        assertTrue(platform.lastCommand("PHBX").getString("parameter").startsWith("3,Anne-Marie,13800000013,89504e47"));
        // Returning to the list refreshes row 2 with the new name.
        returnTo(book, edit);
        waitUntil(() -> "Anne-Marie".equals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.nameText)).getText().toString()));
    }

    @Test
    public void olderModelsEditNumbersAndSendPhb() throws Exception {
        login("models", "123456", false);
        // Device 208 opens the older PhoneBook, which has one EditText per number.
        Setting setting = open(this, 208);
        click(setting, setting.getString(R.string.row_phone_book));
        PhoneBook book = next(setting);
        LinearLayout numbers = book.findViewById(R.id.phone_book_numbers);
        assertEquals("13800000011", ((EditText) numbers.getChildAt(0)).getText().toString());
        ((EditText) numbers.getChildAt(2)).setText("13800000013");
        book.findViewById(R.id.phone_book_save).performClick();
        returnTo(setting, book);
        // All five numbers are sent comma-joined in slot order, with empty slots as empty fields;
        // that gives the two trailing commas.
        assertEquals("13800000011,13800000012,13800000013,,", command("PHB").getString("parameter"));
        // Waits for the second GetDeviceSetInfo reply so that the reopened screen reads the stored
        // numbers.
        waitForReply("GetDeviceSetInfo", 2);
        click(setting, setting.getString(R.string.row_phone_book));
        PhoneBook again = next(setting);
        assertEquals("13800000013", ((EditText) ((LinearLayout) again.findViewById(R.id.phone_book_numbers)).getChildAt(2)).getText().toString());
    }

    @Test
    public void timingSwitchShowsAndSendsTheTimes() throws Exception {
        login("models", "123456", false);
        Setting setting = open(this, 215);
        click(setting, setting.getString(R.string.swithtime));
        TimingSwitch timing = next(setting);
        assertEquals("07:00", text(timing, R.id.sun_start_time));
        assertEquals("22:00", text(timing, R.id.rain_start_time));
        // Unchecking the sun light sends SPOF4GKJ at once. With a silent device the
        // reply_no_answer toast shows, yet the command is still recorded.
        sendToSilentDevice(() -> ((CheckBox) timing.findViewById(R.id.whichLightSun)).setChecked(false));
        assertEquals(timing.getString(R.string.reply_no_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("07,00,0,0,0,1111111", command("SPOF4GKJ").getString("parameter"));
    }

    @Test
    public void alarmClockEditsOneAlarmWithVoiceAndSendsRemind() throws Exception {
        login("models", "123456", false);
        Setting setting = open(this, 211);
        click(setting, setting.getString(R.string.row_reminders));
        Clock clock = next(setting);
        assertEquals("08:00", text(clock, R.id.clock_time));
        assertEquals("20:00", text(clock, R.id.yearly_time));
        // The weekly line lists its days, beginning with "Days: Mon Tue".
        assertTrue(text(clock, R.id.weekly_week), text(clock, R.id.weekly_week).startsWith("Days: Mon Tue"));
        clock.findViewById(R.id.weekly_time).performClick();
        ClockEdit edit = next(clock);
        RadioGroup types = edit.findViewById(R.id.type_group);
        // The editor preselects the type whose radio text matches the clock screen's day_info
        // label.
        assertEquals(text(clock, R.id.day_info), ((RadioButton) edit.findViewById(types.getCheckedRadioButtonId())).getText().toString());
        ((EditText) edit.findViewById(R.id.alert)).setText("Lunch");
        // Pressing the recorder starts recording. The test writes a two-byte SendVoice.amr itself
        // and releases after about 1100 ms, and UploadVoice then carries those bytes {1, 2} as hex
        // "0102".
        edit.findViewById(R.id.recorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(Paths.get(edit.getFilesDir().getPath(), "HealthyRecord", "SendVoice.amr"), new byte[]{1, 2});
        Thread.sleep(1100);
        edit.findViewById(R.id.recorder).dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> platform.last("UploadVoice") != null);
        assertEquals("0102", platform.last("UploadVoice").params.get("Voice"));
        edit.findViewById(R.id.save_button).performClick();
        // REMIND is sent only after the edit screen and then the clock screen are both saved.
        returnTo(clock, edit);
        clock.findViewById(R.id.save_button).performClick();
        returnTo(setting, clock);
        assertTrue(command("REMIND").getString("parameter").startsWith("08:00-1-1,12:00-0-2"));
    }
}
