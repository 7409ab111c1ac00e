/*
 * Checks Main as the tab host. After a user login it shows explanation dialogs in order for the
 * notification, storage, location and phone permissions. Once these are answered, none is shown
 * again, even when Main is opened anew. Other tests check that Back shows the exit dialog, that
 * picking a device in DeviceList makes it current and returns to Home, and that a name search
 * opens SearchDevice, selects the match and broadcasts the change.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends PlatformTest {

    /**
     * Returns the newest alert dialog's message only while that dialog is showing. A dismissed or
     * absent dialog gives null, which marks the end of the prompt chain.
     */
    private static String prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /**
     * Clicks the given button, then runs pending looper work through idleFor(0) so that the next
     * prompt is up before the caller reads it.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idleFor(0);
    }

    @Test
    public void tabsHoldTheFourScreensAndPromptsRunInOrderOnce() {
        Main main = (Main) login("demo", "123456", false);
        assertEquals(main.getString(R.string.notification_permission_statement), prompt());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the notification statement must lead to a request whose first permission is
        // POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is fed in by hand through onRequestPermissionsResult; only after that does the
        // storage prompt appear.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.storage_permission_statement), prompt());
        // Declining each remaining statement still moves on to the next one, and nothing follows
        // the phone prompt.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.location_permission_statement), prompt());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.phone_permission_statement), prompt());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(prompt());

        // A second Main must not repeat any prompt, so the answers outlive the first instance.
        Robolectric.setupActivity(Main.class);
        assertNull(prompt());
        // Tabs are found by tag: tab_home, tab_list, tab_monitoring and tab_message hold Home,
        // DeviceList, Monitoring and Message.
        assertTrue(tab(main, "tab_home") instanceof Home);
        assertTrue(tab(main, "tab_list") instanceof DeviceList);
        assertTrue(tab(main, "tab_monitoring") instanceof Monitoring);
        assertTrue(tab(main, "tab_message") instanceof Message);
    }

    @Test
    public void backShowsTheExitDialog() {
        Main main = Robolectric.setupActivity(Main.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_message), prompt());
    }

    @Test
    public void pickingAnotherDeviceMakesItCurrentAndShowsHome() {
        Main main = (Main) login("demo", "123456", false);
        DeviceList list = tab(main, "tab_list");
        ListView rows = list.findViewById(R.id.device_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 reads as the offline string followed by " 2h".
        TextView status = rows.getAdapter().getView(1, null, rows).findViewById(R.id.txt_stat);
        assertEquals(list.getString(R.string.offline) + " 2h", status.getText().toString());
        // Tab 1 is selected first so that the switch back to tab 0 can be observed.
        main.getTabHost().setCurrentTab(1);
        shadowOf(rows).performItemClick(1);
        // The effects of the pick are posted, so the looper is run before the checks.
        idleFor(0);
        // Row 1 makes device 102 with model 215 current, selects tab 0 and puts that device's name
        // on Home.
        assertEquals(102, AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getDeviceId());
        assertEquals(215, AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getDeviceModel());
        assertEquals(0, main.getTabHost().getCurrentTab());
        Home home = tab(main, "tab_home");
        assertEquals("Kid's tracker", ((TextView) home.findViewById(R.id.home_device_name)).getText().toString());
    }

    @Test
    public void searchByNameFindsTheDevice() {
        login("demo", "123456", false);
        DeviceList list = Robolectric.setupActivity(DeviceList.class);
        ((EditText) list.findViewById(R.id.device_list_search)).setText("kid");
        // "kid" matches one device. Searching again for "grandpa" still shows one row, so each
        // search replaces the list rather than adding to it.
        list.findViewById(R.id.device_list_search_btn).performClick();
        SearchDevice search = next(list);
        ListView results = search.findViewById(R.id.list_search);
        assertEquals(1, results.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.edit_sn)).setText("grandpa");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        // Choosing the result makes 101 current, sends com.fw.gps.device as the first broadcast
        // and closes the search screen.
        assertEquals(101, AppPrefs.getInstance(search).getDeviceId());
        assertEquals("com.fw.gps.device", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(search.isFinishing());
    }
}
