/*
 * Tests DeviceTracking, opened from the first entry on Home after a login as the seeded user. open
 * writes a model into the first device row and, unless phoneFix was cleared, places the phone at a
 * fixed point. It then keeps the activity and its MapFragment in fields and waits for one marker
 * and a resolved address. popup opens the refresh popup and taps one of its buttons, so every test
 * must call open first. Later assertions read the tracking and map fields that open filled in.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import map.MapFragment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends PlatformTest {

    private DeviceTracking tracking;
    private MapFragment map;
    /**
     * A test clears this before calling open to leave the phone without a position.
     */
    private boolean phoneFix = true;

    /** Logs in as the seeded user with the phone at a known place, and opens Tracking from Home. */
    private void open(int model) throws Exception {
        platform.table("devices").getJSONObject(0).put("model", model);
        if (phoneFix) {
            placePhone(22.5431, 114.1079);
        }
        Home home = tab(login("demo", "123456", false), "tab_home");
        ((ViewGroup) home.findViewById(R.id.home_entries)).getChildAt(0).performClick();
        tracking = next(home);
        map = (MapFragment) tracking.getFragmentManager().findFragmentById(R.id.as_map);
        // The address ends with the loading label until the lookup returns, so both the marker and
        // a real address must be present before a test goes on.
        waitUntil(() -> map.getMarkers().size() == 1 && !address().endsWith(tracking.getString(R.string.label_get_address)));
    }

    private String address() {
        return ((TextView) tracking.findViewById(R.id.txtAddress)).getText().toString();
    }

    private void popup(int button) {
        tracking.findViewById(R.id.btnRefreshPosition).performClick();
        // The popup is found through the application's latest popup window, so btnRefreshPosition
        // must have shown it just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void showsTheDeviceWithLineAndDistanceToThePhone() throws Exception {
        open(216);
        assertTrue(address(), address().endsWith("Civic Centre, Futian"));
        String snippet = map.getMarkers().get(0).getSnippet();
        assertTrue(snippet, snippet.contains("Grandpa's watch GPS " + tracking.getString(R.string.label_status_moving)));
        assertTrue(snippet, snippet.contains(tracking.getString(R.string.label_electriciy) + ":80%"));
        assertEquals(1, map.getPolylines().size());
        assertEquals(tracking.getString(R.string.label_distance_from_me) + " 5km",
                ((TextView) tracking.findViewById(R.id.txtDistance)).getText().toString());

        float zoom = map.getMapStatus().getZoom();
        tracking.findViewById(R.id.zoomIn).performClick();
        // Each zoom-in click raises the map zoom by exactly one step.
        assertEquals(zoom + 1, map.getMapStatus().getZoom(), 0.001);
        ((CheckBox) tracking.findViewById(R.id.switchSatellite)).setChecked(true);
        // Checking the satellite box switches the map to layer 2.
        assertEquals(2, map.getMapLayer());
        tracking.findViewById(R.id.btnSwitchMode).performClick();
        // Switching mode centres the map on the phone, at the longitude placed in open.
        assertEquals(114.1079, map.getCenter().getLongitude(), 1e-9);

        tracking.findViewById(R.id.btnGoogleMap).performClick();
        Intent view = shadowOf(tracking).getNextStartedActivity();
        assertEquals("geo", view.getData().getScheme());
    }

    @Test
    public void refreshNowAndTheUploadIntervalGoToTheDevice() throws Exception {
        open(216);
        popup(R.id.btnRefreshNow);
        // Model 216 refreshes with a CR command; model 215 sends CR2 instead (see
        // otherModelsRefreshWithCr2).
        assertEquals("CR", command("CR").getString("type"));

        sendToSilentDevice(() -> {
            popup(R.id.btnSetPositionInterval);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // With no answer from the device, the again message is shown.
        assertEquals(tracking.getString(R.string.message_again), ShadowToast.getTextOfLatestToast());
        popup(R.id.btnSetPositionInterval);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Spinner position 1 is sent as an UPLOAD interval of 60.
        tracking.spinner.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> tracking.getString(R.string.message_send_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60", platform.lastCommand("UPLOAD").getString("parameter"));
        // The activity is rebuilt from the same intent. After the second settings fetch, the
        // spinner must come back at position 1, which shows the interval is read back from the
        // device settings.
        tracking = Robolectric.buildActivity(DeviceTracking.class, tracking.getIntent()).setup().get();
        waitForReply("GetDeviceSetInfo", 2);
        popup(R.id.btnSetPositionInterval);
        assertEquals(1, tracking.spinner.getSelectedItemPosition());
    }

    @Test
    public void aDeviceFarFromTheKnownPlacesShowsItsCoordinates() throws Exception {
        // The device is moved far from the known places and reports isGPS 5, and the phone gets no
        // position, so the address falls back to the raw coordinates.
        platform.table("devices").getJSONObject(0).put("lat", 23.1291).put("lng", 113.2644).put("isGPS", 5);
        phoneFix = false;
        open(216);
        assertTrue(address(), address().endsWith("23.1291,113.2644"));
        assertEquals(23.1291, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void otherModelsRefreshWithCr2() throws Exception {
        open(215);
        popup(R.id.btnRefreshNow);
        assertNotNull(command("CR2"));
    }

    @Test
    public void model150SendsThePhonesLocation() throws Exception {
        open(150);
        // Model 150 hides the refresh button and instead uploads the phone's own position.
        assertEquals(View.GONE, tracking.findViewById(R.id.btnRefreshPosition).getVisibility());
        tracking.findViewById(R.id.btnSendLocation).performClick();
        waitUntil(() -> platform.last("UploadLocation") != null);
        assertEquals("114.1079", platform.last("UploadLocation").params.get("Lng"));
    }
}
