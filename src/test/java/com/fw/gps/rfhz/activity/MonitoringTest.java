/*
 * Checks the Monitoring map after a user login. Both devices appear as markers whose snippets
 * carry status and duration text. Refresh calls GetMonitorByUserID again, zoom-in raises the zoom
 * by one, and Back shows the exit prompt. The mode button cycles from all devices, to the phone's
 * position, to each device in turn with its address, and finally hides the info panel. Tapping a
 * marker selects it and shows the panel.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import map.MapFragment;
import map.MapMarker;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends PlatformTest {

    private Monitoring monitoring;
    private MapFragment map;

    /**
     * Logs in, takes the Monitoring tab and its MapFragment, and waits for the two markers. Both
     * tests need these fields to be set here first.
     */
    private void open() {
        Main main = (Main) login("demo", "123456", false);
        monitoring = tab(main, "tab_monitoring");
        map = (MapFragment) monitoring.getFragmentManager().findFragmentById(R.id.map_container);
        waitUntil(() -> map.getMarkers().size() == 2);
    }

    @Test
    public void showsEveryDeviceRefreshesZoomsAndOffersLogout() {
        open();
        // Both snippets are joined so the check does not depend on marker order.
        String grandpa = map.getMarkers().get(0).getSnippet() + map.getMarkers().get(1).getSnippet();
        assertTrue(grandpa, grandpa.contains("Grandpa's watch GPS " + monitoring.getString(R.string.isStop)));
        assertTrue(grandpa, grandpa.contains(monitoring.getString(R.string.lingshi) + ":2" + monitoring.getString(R.string.hour) + "5"));

        // The count is taken before the click so that the wait ends only on a new request.
        long calls = calls("GetMonitorByUserID");
        monitoring.findViewById(R.id.btn_refresh).performClick();
        waitUntil(() -> calls("GetMonitorByUserID") > calls);

        float zoom = map.getMapStatus().getZoom();
        monitoring.findViewById(R.id.monitoring_map_zoom_add).performClick();
        assertEquals(zoom + 1, map.getMapStatus().getZoom(), 0.001);

        monitoring.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(monitoring.getString(R.string.promptExit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void modeGoesFromAllToThePhoneToEachDeviceAndMarkerTapSelects() {
        // The phone's position is set before opening so that phone mode can centre on 22.6.
        placePhone(22.6, 114.1);
        open();
        View mode = monitoring.findViewById(R.id.btn_mode);
        TextView address = monitoring.findViewById(R.id.text_address);

        mode.performClick();
        // Phone mode clears all markers and centres the map on the phone.
        assertEquals(0, map.getMarkers().size());
        assertEquals(22.6, map.getCenter().getLatitude(), 1e-9);

        mode.performClick();
        // Each further press moves to the next device; the second device centres the map at 22.55.
        waitUntil(() -> address.getText().toString().endsWith("Civic Centre, Futian"));
        mode.performClick();
        waitUntil(() -> address.getText().toString().endsWith("Lianhua Hill Park"));
        assertEquals(22.55, map.getCenter().getLatitude(), 1e-9);
        mode.performClick();
        // A press after the last device hides the info panel.
        assertEquals(View.GONE, monitoring.findViewById(R.id.info_panel).getVisibility());

        monitoring.findViewById(R.id.btn_refresh).performClick();
        waitUntil(() -> map.getMarkers().size() == 2);
        // After a refresh no marker is selected until one is tapped.
        assertNull(map.getSelectedMarker());
        MapMarker marker = map.getMarkers().get(1);
        marker.getOnMarkerClickListener().onMarkerClick(marker);
        assertEquals(marker, map.getSelectedMarker());
        assertEquals(View.VISIBLE, monitoring.findViewById(R.id.info_panel).getVisibility());
    }
}
