/*
 * Drives the fence screens through their UI under Robolectric, then checks the toasts shown and
 * the requests recorded by the inherited platform object. Every test starts from openEnclosure,
 * which logs in and walks from Home to the Enclosure list; openRow then clicks a list row and
 * returns the screen it opened. Tests edit platform.table rows to shape what the screens load, and
 * read platform.last to see what the app sent. Table changes must be made before the screen that
 * reads them is opened.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FenceTest extends PlatformTest {

    /**
     * Logs in afresh on each call, opens the home tab and clicks its second entry (index 1); next
     * then yields the screen that click started, typed by the caller's assignment.
     */
    private Enclosure openEnclosure() {
        Home home = tab(login("demo", "123456", false), "tab_home");
        ((ViewGroup) home.findViewById(R.id.home_entries)).getChildAt(1).performClick();
        return next(home);
    }

    /**
     * The shadow's item click fires the list's item listener as if the row were tapped, and the
     * result type is inferred from the caller's assignment.
     */
    private static <T extends Activity> T openRow(Activity screen, int list, int row) {
        shadowOf((ListView) screen.findViewById(list)).performItemClick(row);
        return next(screen);
    }

    @Test
    public void geofencesAreListedAddedAndEdited() throws Exception {
        Enclosure enclosure = openEnclosure();
        assertEquals(2, ((ListView) enclosure.findViewById(R.id.dev_inf_list)).getAdapter().getCount());
        DeviceZone zones = openRow(enclosure, R.id.dev_inf_list, 0);
        ListView list = zones.findViewById(R.id.zone_list);
        // Zone rows load asynchronously, so the test polls until the two seeded zones arrive
        // before adding one.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        zones.findViewById(R.id.btn_right).performClick();
        DeviceZonePoint add = next(zones);
        // Saving with no name must show the name prompt and send no SaveGeofence request.
        add.findViewById(R.id.btn_right).performClick();
        assertEquals(add.getString(R.string.prompt_input_zone_name), ShadowToast.getTextOfLatestToast());
        assertNull(platform.last("SaveGeofence"));
        ((EditText) add.findViewById(R.id.apd_input_name)).setText("School");
        // Two taps up and one down leave the radius one step above its start; the label shows that
        // as 200 m and the save sends it as "200.0".
        add.findViewById(R.id.dzpsb_add).performClick();
        add.findViewById(R.id.dzpsb_add).performClick();
        add.findViewById(R.id.dzpsb_minus).performClick();
        assertEquals(add.getString(R.string.text_radius) + " 200 m", ((TextView) add.findViewById(R.id.dzpsb_label)).getText().toString());
        ViewGroup map = add.findViewById(R.id.dzp_map_container);
        // The ring drawn on the map is the container's last child; after 100 ms of layout its
        // measured width must be non-zero and equal the width its layout params ask for.
        View ring = map.getChildAt(map.getChildCount() - 1);
        idleFor(100);
        assertTrue(ring.getWidth() > 0);
        assertEquals(ring.getLayoutParams().width, ring.getWidth());
        add.findViewById(R.id.btn_right).performClick();
        waitUntil(add::isFinishing);
        // A new fence is saved with GeofenceID "0", while editing row 0 below sends "1"; the table
        // ends with three rows because the edit does not add one.
        assertEquals("0", platform.last("SaveGeofence").params.get("GeofenceID"));
        assertEquals("200.0", platform.last("SaveGeofence").params.get("Radius"));
        returnTo(zones, add);
        waitUntil(() -> list.getAdapter().getCount() == 3);

        DeviceZonePoint edit = openRow(zones, R.id.zone_list, 0);
        assertEquals("Home", ((EditText) edit.findViewById(R.id.apd_input_name)).getText().toString());
        // The seeded Home fence opens with its name and a seek bar position of 2.
        assertEquals(2, ((SeekBar) edit.findViewById(R.id.dzpsb_sb)).getProgress());
        edit.findViewById(R.id.btn_right).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("1", platform.last("SaveGeofence").params.get("GeofenceID"));
        assertEquals(3, platform.table("geofences").length());
    }

    @Test
    public void modelsAndAccountsWithoutWifiFencesShowOnlyTheGeofenceRow() throws Exception {
        // Either a device model of 150, or model 216 on a user whose wifiGeo is 0, leaves only the
        // geofence row in the list.
        platform.table("devices").getJSONObject(0).put("model", 150);
        assertEquals(1, ((ListView) openEnclosure().findViewById(R.id.dev_inf_list)).getAdapter().getCount());
        platform.table("devices").getJSONObject(0).put("model", 216);
        platform.table("users").getJSONObject(0).put("wifiGeo", 0);
        assertEquals(1, ((ListView) openEnclosure().findViewById(R.id.dev_inf_list)).getAdapter().getCount());
    }

    @Test
    public void wifiFencesAreListedAddedAndDeleted() throws Exception {
        Wifi wifi = openRow(openEnclosure(), R.id.dev_inf_list, 1);
        ListView list = wifi.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        wifi.findViewById(R.id.add).performClick();
        WifiEdit edit = next(wifi);
        ((EditText) edit.findViewById(R.id.nameInput)).setText("Library");
        edit.findViewById(R.id.save).performClick();
        // With no scan results yet, saving even with a name fails with fence_save_failed and sends
        // no request.
        assertEquals(edit.getString(R.string.fence_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(platform.last("SaveWifiGeofence"));
        ((EditText) edit.findViewById(R.id.nameInput)).setText("");
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results are put into the shadow WifiManager and announced with the scan-results
        // broadcast; idleFor(0) lets the receiver fill the spinner.
        shadowOf(manager).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:09", "", -50, 2412),
                ShadowScanResult.newInstance("Library", "aa:bb:cc:00:00:0a", "", -60, 2437)));
        edit.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleFor(0);
        Spinner aps = edit.findViewById(R.id.wifilist);
        assertEquals(2, aps.getAdapter().getCount());
        edit.findViewById(R.id.save).performClick();
        // Once access points are listed, an empty name gives the name warning instead of the save
        // failure.
        assertEquals(edit.getString(R.string.fence_name_empty_warn), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.nameInput)).setText("Library");
        aps.setSelection(1);
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        // Selection 1 picks the second scan result, so its MAC is the one sent.
        assertEquals("aa:bb:cc:00:00:0a", platform.last("SaveWifiGeofence").params.get("WifiMac"));
        returnTo(wifi, edit);
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // Long-pressing row 0 opens a chooser; item 0 and then the positive button delete the
        // fence, which sends WifiID "1" and shrinks the list back to two.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("1", platform.last("DelWifiGeofence").params.get("WifiID"));
    }
}
