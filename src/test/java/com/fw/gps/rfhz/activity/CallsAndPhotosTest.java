/*
 * Tests two screens reached from Home's entry list. One is the calls screen, which dials the
 * device, opens voice chat and sets the monitor number. The other is the remote photo screen with
 * its album. Each test logs in with a user account, opens an entry by its label and waits until
 * the screen's dialog is gone. Commands go first to a device that never answers, to check the
 * failure toast, and then to one that answers, to check what the platform received.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class CallsAndPhotosTest extends PlatformTest {

    /**
     * Clicks every entry whose text matches the string, then takes the screen Home started; the
     * cast to T is unchecked.
     */
    private <T extends Activity> T fromHome(int entry) {
        Home home = tab(login("demo", "123456", false), "tab_home");
        ViewGroup entries = home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Matches on the label text, so if no label matches, nothing is clicked and next()
            // fails.
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(home.getString(entry))) {
                entries.getChildAt(i).performClick();
            }
        }
        T screen = next(home);
        // Passes once the latest dialog is closed or belongs to another screen, so a dialog left
        // over from an earlier screen does not block.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog().getOwnerActivity() != screen);
        return screen;
    }

    private static void row(Activity screen, int list, int position) {
        // Goes through the ListView's item click path, as a user's tap would.
        shadowOf((ListView) screen.findViewById(list)).performItemClick(position);
    }

    /**
     * Clicks the positive button of the newest dialog, then idles so the work it posted runs.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    @Test
    public void callsListenInChatAndSetTheMonitorNumber() throws Exception {
        // Granted before the tap, so dialling starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Conversation calls = fromHome(R.string.device_setup);
        // Three rows, which the test taps in order: call, voice chat and set the monitor number.
        assertEquals(3, ((ListView) calls.findViewById(R.id.grid_menu)).getAdapter().getCount());
        row(calls, R.id.grid_menu, 0);
        Intent call = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the device's phone from the platform, as the later change to the
        // devices table proves.
        assertEquals("tel:13900000101", call.getDataString());

        row(calls, R.id.grid_menu, 1);
        assertTrue(next(calls) instanceof VoiceComm);

        // The first monitor number goes to a silent device and times out, so only the second,
        // answered number may be stored.
        sendToSilentDevice(() -> {
            row(calls, R.id.grid_menu, 2);
            // Finds the number field inside the dialog's window and fills it.
            HealthTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("13800000098");
            ok();
        });
        assertEquals(calls.getString(R.string.network_time_out), ShadowToast.getTextOfLatestToast());
        // Changes the device's phone on the server only; the screen learns of it once
        // GetDeviceSetInfo is fetched again.
        platform.table("devices").getJSONObject(0).put("phone", "13900000111");
        row(calls, R.id.grid_menu, 2);
        HealthTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("13800000099");
        ok();
        waitUntil(() -> calls.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        // The MONITOR command carries the new number as its parameter, and the app also keeps the
        // number in its preferences.
        assertEquals("13800000099", platform.lastCommand("MONITOR").getString("parameter"));
        assertEquals("13800000099", AppPrefs.getInstance(calls).getMonitorNumber());
        // Waits for the refreshed device info, so the next call dials the changed number.
        waitForReply("GetDeviceSetInfo", 1);
        row(calls, R.id.grid_menu, 0);
        assertEquals("tel:13900000111", shadowOf(calls).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDeviceWithoutANumberOffersDeviceInfo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With an empty phone, tapping the call row shows a dialog instead of dialling.
        platform.table("devices").getJSONObject(0).put("phone", "");
        Conversation calls = fromHome(R.string.device_setup);
        row(calls, R.id.grid_menu, 0);
        ok();
        // Confirming that dialog opens the device info screen.
        assertTrue(next(calls) instanceof DeviceInfo);
    }

    @Test
    public void deniedCallPermissionShowsTheNoticeAndTheRationaleAsksAgain() {
        Conversation calls = fromHome(R.string.device_setup);
        row(calls, R.id.grid_menu, 0);
        // Without the grant, the tap asks for CALL_PHONE first.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(calls).getLastRequestedPermission().requestedPermissions[0]);
        // Marks the rationale as due, so the next tap shows the explanation dialog instead of
        // asking at once.
        shadowOf(calls.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // Delivers a denial straight to the screen's result handler with request code 0.
        calls.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(calls.getString(R.string.alert_audio), ShadowToast.getTextOfLatestToast());

        row(calls, R.id.grid_menu, 0);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(calls.getString(R.string.alert_audio_continue), shadowOf(rationale).getMessage());
        // Kept to prove that confirming the rationale makes a new request rather than leaving the
        // old one as the last.
        Object askedBefore = shadowOf(calls).getLastRequestedPermission();
        ok();
        assertNotSame(askedBefore, shadowOf(calls).getLastRequestedPermission());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(calls).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void takePhotoSendsPicAndTheAlbumPagesAndDeletes() throws Exception {
        Photo photo = fromHome(R.string.remote_photo);
        // PIC sent to a silent device ends with the offline failure toast.
        sendToSilentDevice(() -> {
            row(photo, R.id.list_item, 0);
            ok();
        });
        assertEquals(photo.getString(R.string.offline_send_command_fail), ShadowToast.getTextOfLatestToast());
        row(photo, R.id.list_item, 0);
        ok();
        waitUntil(() -> photo.getString(R.string.device_rep_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", platform.lastCommand("PIC").getString("parameter"));

        // Row 1 opens the album screen.
        row(photo, R.id.list_item, 1);
        Pic album = next(photo);
        ViewFlipper gallery = album.findViewById(R.id.gallery);
        album.onWindowFocusChanged(true);
        // The album is built in two pages; the checks below look at three thumbnails on the first
        // page and one on the second.
        waitUntil(() -> gallery.getChildCount() == 2);
        ImageView[] shown = {album.findViewById(R.id.bigImage), (ImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0),
                (ImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(1), (ImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(2),
                (ImageView) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0)};
        waitUntil(() -> Arrays.stream(shown).allMatch(view -> {
            Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Width × 3 equals height × 4 only for 4:3 pictures, such as 640×480, so the wait
            // passes once every view holds such a bitmap.
            return picture.getWidth() * 3 == picture.getHeight() * 4;
        }));
        album.findViewById(R.id.nextButton).performClick();
        // Next moves the flipper to its second page.
        assertEquals(1, gallery.getDisplayedChild());
        ImageView thumb = (ImageView) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
        thumb.performClick();
        // Tapping a thumbnail shows that photo's time under the big picture.
        assertEquals("2026-12-14 10:28:00", ((TextView) album.findViewById(R.id.timeTextView)).getText().toString());

        album.findViewById(R.id.deleteButton).performClick();
        ok();
        waitUntil(() -> album.getString(R.string.del_photo_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The server received the deleted photo's id as PhotoID.
        assertEquals("4", platform.last("DelDevicePhoto").params.get("PhotoID"));
        assertEquals(5, platform.table("photos").length());

        // The album fetches again after a delete; waiting for that second fetch keeps the refresh
        // below from racing it.
        waitForReply("GetDevicePhoto", 2);
        // Leaves a single photo on the server.
        while (platform.table("photos").length() > 1) {
            platform.table("photos").remove(0);
        }
        album.findViewById(R.id.btn_refresh).performClick();
        // One page holding one thumbnail.
        waitUntil(() -> gallery.getChildCount() == 1 && ((ViewGroup) gallery.getChildAt(0)).getChildCount() == 1);
        album.findViewById(R.id.deleteButton).performClick();
        ok();
        // After the last photo is deleted, the album reports that no photo exists, empties the
        // gallery and clears the time.
        waitUntil(() -> album.getString(R.string.photo_not_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, gallery.getChildCount());
        assertEquals("", ((TextView) album.findViewById(R.id.timeTextView)).getText().toString());
    }
}
