/*
 * Lets the user place or edit a circular geofence by panning a map under a fixed ring drawn over
 * its centre, then saves the map centre and the chosen radius to the server. onCreate reads any
 * existing zone from the Intent, adds the map fragment and the ring overlay, wires the listeners
 * and starts a GetTracking request. onResponse handles both server replies; the tracking reply is
 * passed to the handler, which places the device marker and may recentre the map. updateRadiusRing
 * must run whenever the radius or zoom changes, because the ring's pixel size depends on both.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.RingView;
import com.fw.gps.rfhz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import model.DeviceInfo;

import common.ApiRequest;
import common.AppPrefs;
import common.DeviceIconUtil;

import map.GeoPoint;
import map.MapEventListeners;
import map.MapFragment;
import map.MapMarker;
import map.MapOptions;
import map.MarkerStyle;

import geo.GeoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePoint extends Activity implements ApiRequest.ResponseListener, View.OnClickListener
{

    private EditText nameInput;

    private RelativeLayout mapContainer;

    private TextView radiusLabel;
    private SeekBar radiusSeekBar;
    /**
     * Geofence id sent as GeofenceID on save; it stays 0 when the screen was opened for a new
     * zone.
     */
    private int id;
    /**
     * Both stay 0 unless the Intent carries an existing zone; a value of 0 in either one counts as
     * having no saved position.
     */
    private double targetLat, targetLng;

    private RingView ringView;

    private MapFragment map = null;

    /**
     * Cleared after the first accepted own-location fix, so only that first fix can reframe the
     * map automatically.
     */
    boolean autoCenter = true;
    /**
     * True until the first device position has been handled; while true, that position may set the
     * zoom or frame the view. Set to false at once when an existing zone gives the starting
     * centre.
     */
    boolean initialCenter = true;
    private GeoPoint myLocation;
    private GeoPoint deviceLocation;

    private DeviceInfo trackData;

    private MapMarker deviceMarker;
    /**
     * Zoom recorded by the last updateRadiusRing call; the status listener redraws the ring only
     * when the zoom differs from it.
     */
    private float zoomLevel;
    private static final int MODE_NONE = 0;
    private static final int MODE_MY = 1;
    private static final int MODE_DEVICE = 2;
    /**
     * Chooses which point the map is held on: MODE_MY follows the phone's position, MODE_DEVICE
     * follows the device, MODE_NONE holds neither.
     */
    private int mode = 0;

    /**
     * Requests the device's latest position; the reply comes back to onResponse with code 1.
     */
    private void fetchTracking()
    {
        ApiRequest r = new ApiRequest(this, 1, false, "GetTracking");
        HashMap<String, Object> ps = new HashMap<String, Object>();
        ps.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        ps.put("Model", 0);
        ps.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
        ps.put("MapType", MapFragment.getMapType());
        ps.put("Language", Locale.getDefault().toString());
        r.setResponseListener(this);
        r.execute(ps);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_zone_point);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar);
        nameInput = (EditText) findViewById(R.id.apd_input_name);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        findViewById(R.id.dzp_zoom_in).setOnClickListener(this);
        findViewById(R.id.dzp_zoom_out).setOnClickListener(this);
        findViewById(R.id.dzp_bt_device).setOnClickListener(this);
        findViewById(R.id.dzp_bt_place).setOnClickListener(this);

        Intent i = getIntent();
        id = 0;
        // The "New" extra defaults to true, so an Intent without it opens an empty add form.
        if (!i.getBooleanExtra("New", true))
        {
            if (i.getStringExtra("lat") != null && i.getStringExtra("lat").length() > 0)
                targetLat = Double.parseDouble(i.getStringExtra("lat"));

            if (i.getStringExtra("lng") != null && i.getStringExtra("lng").length() > 0)
                targetLng = Double.parseDouble(i.getStringExtra("lng"));

            id = i.getIntExtra("id", 0);
            nameInput.setText(i.getStringExtra("name"));
            tvTitle.setText(getResources().getString(R.string.edit_geofence));
        }
        else
        {
            tvTitle.setText(getResources().getString(R.string.add_geofence));
        }

        radiusLabel = (TextView) findViewById(R.id.dzpsb_label);
        radiusSeekBar = (SeekBar) findViewById(R.id.dzpsb_sb);

        // Converts metres to a seek bar step, the inverse of (progress + 1) * 100: "500" gives 500
        // / 100 - 1 = 4.
        if(i.getStringExtra("radius") != null && i.getStringExtra("radius").length() > 0)
            radiusSeekBar.setProgress((int) (Double.parseDouble(i.getStringExtra("radius")) / 100 - 1));

        map = MapFragment.newInstance();

        map.setMyLocationEnabled(true);

        // The ring can only be sized once the map knows its visible bounds, so the first sizing
        // waits for map load.
        map.setOnFMapLoadedListener(new MapEventListeners.OnMapLoadedListener()
        {
            @Override
            public void onMapLoaded()
            {
                updateRadiusRing();
            }
        });

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.dzp_map, map);
        ft.commit();

        // An existing zone opens centred on its point at zoom 12, and later location fixes must
        // not move the view away from it.
        if (targetLat != 0 && targetLng != 0)
        {
            this.autoCenter = false;
            this.initialCenter = false;
            GeoPoint p = MapFragment.createPoint(targetLat, targetLng);
            MapOptions o = new MapOptions();

            o.setTarget(p);
            o.setZoom(12f);
            map.updateMapStatus(o);
        }

        map.setOnFMapStatusChangedListener(new MapEventListeners.OnMapStatusChangedListener()
        {

            @Override
            public void onMapStatusChanged(MapOptions mStatus)
            {
                // When a follow mode is set and the camera has drifted more than 0.00001 degrees
                // from the followed point, the camera is pushed back to that point.
                GeoPoint t = null;

                if (mode == MODE_MY)
                    t = myLocation;
                else if (mode == MODE_DEVICE)
                    t = deviceLocation;

                if (t != null && (Math.abs(t.getLatitude() - mStatus.getTarget().getLatitude()) > 0.00001 || Math.abs(t.getLongitude() - mStatus.getTarget().getLongitude()) > 0.00001))
                {
                    mStatus = new MapOptions();
                    mStatus.setTarget(t);
                    map.updateMapStatus(mStatus);
                }
                // Panning alone keeps the ring's pixel size, so it is recomputed only when the
                // zoom changes.
                if (zoomLevel != mStatus.getZoom())
                {
                    updateRadiusRing();
                }
            }
        });

        map.setOnFMyLocationListener(new MapEventListeners.OnMyLocationListener()
        {

            @Override
            public void onMyLocationChanged(GeoPoint point)
            {

                // Ignores missing fixes and fixes within 0.00000001 degrees of 0,0 on both axes,
                // which do not mark a real position.
                if (point == null || (point.getLatitude() == 0 && point.getLongitude() == 0)
                        || (point.getLatitude() < 0.00000001 && point.getLongitude() < 0.00000001 && point.getLatitude() > -0.00000001
                                && point.getLongitude() > -0.00000001))
                    return;

                myLocation = point;

                // The first valid fix frames both points (or whichever one is known) only if no
                // existing zone set the start view.
                if (mode == MODE_NONE && autoCenter)
                    showTargetPoints();
                else if (mode == MODE_MY)
                {
                    MapOptions o = new MapOptions();
                    o.setTarget(myLocation);
                    map.updateMapStatus(o);
                }

                autoCenter = false;
            }
        });

        // The ring is a view centred over the map container, so the map centre always matches the
        // ring centre that gets saved.
        ringView = new RingView(this);
        mapContainer = (RelativeLayout) findViewById(R.id.dzp_map_container);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        mapContainer.addView(ringView, p);

        findViewById(R.id.dzpsb_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each +/- press moves the radius by one step of 100 m within the seek bar's range
                // and redraws the ring.
                if (radiusSeekBar.getProgress() < radiusSeekBar.getMax())
                {
                    radiusSeekBar.setProgress(radiusSeekBar.getProgress() + 1);
                    updateRadiusRing();
                }
            }
        });

        findViewById(R.id.dzpsb_minus).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radiusSeekBar.getProgress() > 0)
                {
                    radiusSeekBar.setProgress(radiusSeekBar.getProgress() - 1);
                    updateRadiusRing();
                }
            }
        });

        ((CheckBox) findViewById(R.id.cv_checkbox_satellite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                map.getMapStatus();
                // 2 = satellite layer, 1 = normal layer
                if (((CheckBox) findViewById(R.id.cv_checkbox_satellite)).isChecked())
                    map.setMapLayer(map.getMapProvider(), 2);
                else
                    map.setMapLayer(map.getMapProvider(), 1);
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Fires for both user drags and the programmatic setProgress calls above, so the
                // ring and label follow each change.
                updateRadiusRing();
            }
        });

        fetchTracking();
    }

    @Override
    protected void onPause()
    {
        // Forwards the activity lifecycle to the map fragment.
        map.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        map.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_left:
            setResult(0);
            finish();
            break;
        case R.id.btn_right:

            // A zone name is required; a blank or whitespace-only name shows a prompt and stops
            // the save.
            if (nameInput.getText().toString().trim() == null
                    || nameInput.getText().toString().trim().length() == 0)
            {
                Toast.makeText(this, R.string.prompt_input_zone_name, 3000).show();
                return;
            }

            double lat = 0, lng = 0;

            // The saved centre is the current map target, in Baidu coordinates when the map type
            // is "BaiDu" and in GPS coordinates for any other type.
            if (MapFragment.getMapType().equals("BaiDu"))
            {
                lat = map.getMapStatus().getTarget().getBaiduLatitude();
                lng = map.getMapStatus().getTarget().getBaiduLongitude();
            }
            else
            {
                lat = map.getMapStatus().getTarget().getGpsLatitude();
                lng = map.getMapStatus().getTarget().getGpsLongitude();
            }

            double rds = 0;

            try
            {
                // Seek bar step 0 gives 100 m and each further step adds 100 m, e.g. step 4 gives
                // 500 m.
                rds = (radiusSeekBar.getProgress() + 1) * 100;
                if (rds < 100)
                {
                    Toast.makeText(this, R.string.prompt_radius_least, 3000).show();
                    return;
                }
            }
            catch (Exception ex)
            {
                Toast.makeText(this, R.string.prompt_radius_invalid, 3000).show();
                return;
            }

            ApiRequest r = new ApiRequest(this, 0, true, "SaveGeofence");
            HashMap<String, Object> ps = new HashMap<String, Object>();
            // Login type 0 sends the stored user id; any other login type sends -1.
            if (AppPrefs.getInstance(this).getLoginType() == 0)
                ps.put("UserID", AppPrefs.getInstance(this).getUserId());
            else
                ps.put("UserID", -1);
            ps.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
            ps.put("GeofenceName", nameInput.getText().toString().trim());
            ps.put("Remark", "");

            ps.put("Lat", String.valueOf(lat));/* 点击确定按钮获取当前地图中心点经纬度 */
            ps.put("Lng", String.valueOf(lng));
            ps.put("Radius", String.valueOf(rds));/* 点击确定按钮获取用户当前输入半径值 */
            ps.put("GeofenceID", id);
            ps.put("MapType", MapFragment.getMapType());

            r.setResponseListener(this);

            r.execute(ps);

            break;
        case R.id.dzp_zoom_in:
            // After each zoom step the button for the limit just reached is disabled and the
            // opposite button is enabled again.
            map.setZoom(map.getMapStatus().getZoom() + 1);
            if (map.getMapStatus().getZoom() >= map.getMaxZoomLevel())
                findViewById(R.id.dzp_zoom_in).setEnabled(false);
            findViewById(R.id.dzp_zoom_out).setEnabled(true);
            break;
        case R.id.dzp_zoom_out:
            map.setZoom(map.getMapStatus().getZoom() - 1);
            if (map.getMapStatus().getZoom() <= map.getMinZoomLevel())
                findViewById(R.id.dzp_zoom_out).setEnabled(false);
            findViewById(R.id.dzp_zoom_in).setEnabled(true);

            break;
        // These buttons jump to the phone's or the device's position at zoom 16 and do nothing
        // until that position is known.
        case R.id.dzp_bt_place:
            if (myLocation != null)
            {
                MapOptions ms = new MapOptions();
                ms.setZoom(16f);
                ms.setTarget(myLocation);
                map.updateMapStatus(ms);
            }
            break;
        case R.id.dzp_bt_device:
            if (deviceLocation != null)
            {
                MapOptions ms = new MapOptions();
                ms.setZoom(16f);
                ms.setTarget(deviceLocation);
                map.updateMapStatus(ms);
            }
            break;
        }
    }

    private void updateRadiusRing()
    {
        // Sets the label and converts the metre radius into screen pixels using the ground
        // distance across the map's visible width.
        zoomLevel = map.getMapStatus().getZoom();
        int radius = (radiusSeekBar.getProgress() + 1) * 100;
        radiusLabel.setText(getResources().getString(R.string.text_radius) + " " + radius + " m");

        // distance in meters spanned by the visible map width
        double lengthPerPixel = GeoUtil.getDistance(map.getMapStatus().getNortheast().getLatitude(), map.getMapStatus().getNortheast().getLongitude(), map
                .getMapStatus().getNortheast().getLatitude(), map.getMapStatus().getSouthwest().getLongitude() );

        // Example: if the visible width spans 2000 m and the container is 1080 px wide, a 500 m
        // radius gives 500 / 2000 * 1080 = 270 px.
        double radiusPixel = radius / lengthPerPixel * mapContainer.getWidth();

        ringView.radius = radiusPixel;

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ringView.getLayoutParams();
        p.height = (int) radiusPixel * 2;
        p.width = (int) radiusPixel * 2;

        // Equal margins on opposite sides keep the ring centred; a 540 px ring in a 1080 px wide
        // container gets 270 px margins on the left and right.
        p.setMargins((mapContainer.getWidth() - p.width) / 2, (mapContainer.getHeight() - p.height) / 2,
                (mapContainer.getWidth() - p.width) / 2, (mapContainer.getHeight() - p.height) / 2);
        ringView.setLayoutParams(p);
    }

    @Override
    public void onResponse(String url, int responseCode, String data)
    {

        // Code 0 is the save request from onClick: a positive number means the server stored the
        // zone and the screen closes with result 1.
        if (responseCode == 0)
        {
            int re = Integer.parseInt(data);
            if (re > 0)
            {
                Toast.makeText(this, R.string.device_zone_save, 3000).show();
                setResult(1);
                finish();
            }
            else
                Toast.makeText(this, R.string.device_zone_save_failure, 3000).show();

        }
        else if (responseCode == 1)
        {
            try
            {
                JSONObject json = new JSONObject(data);
                if (json.getInt("state") == 0)
                {
                    trackData = new DeviceInfo();
                    trackData.id = (AppPrefs.getInstance(this).getDeviceId());
                    trackData.name = (AppPrefs.getInstance(this).getDeviceName());
                    trackData.positionTime = (json.getString("positionTime"));
                    trackData.lng = (Double.parseDouble(json.getString("lng")));
                    trackData.lat = (Double.parseDouble(json.getString("lat")));
                    trackData.course = (json.getString("course"));
                    trackData.speed = (Double.parseDouble(json.getString("speed")));
                    trackData.isStop = (json.getInt("isStop") == 1);

                    trackData.statusText = "";
                    // A status such as "3-text" is split into the number 3 and the text "text";
                    // "3-" gives 3 with an empty text.
                    if (json.getString("status").indexOf("-") >= 0)
                    {
                        String[] sv = json.getString("status").split("-");
                        trackData.status = Integer.parseInt(sv[0]);
                        if (sv.length > 1)
                            trackData.statusText = sv[1];
                    }
                    else
                    {
                        trackData.status = (json.getInt("status"));
                    }
                }

                // Sent even when state is not 0, so the handler then runs with whatever trackData
                // holds.
                handler.sendEmptyMessage(0);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the marker and camera updates from the handler's message queue, after the tracking
     * reply has been parsed.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try{
            // The single device marker is created on first use and then moved; its icon comes from
            // the device's course and status.
            deviceLocation = MapFragment.createPoint(trackData.lat,trackData.lng);
            if(deviceMarker == null)
            {
                deviceMarker = new MapMarker();
                deviceMarker.setId("marker");
                deviceMarker.setStyle(MarkerStyle.IMAGE);
            }
            deviceMarker.setPosition(deviceLocation);
            deviceMarker.setIcon(DeviceIconUtil.getIcon
                    (Integer.parseInt(trackData.course),trackData.status));

            map.updateMarker(deviceMarker);

            if(mode == MODE_DEVICE)
            {
                MapOptions i = new MapOptions();
                i.setTarget(deviceLocation);
                // Zoom 16 is applied only on the first device update, so later updates keep the
                // user's zoom.
                if(initialCenter)
                    i.setZoom(16f);
                map.updateMapStatus(i);
            }
            else if (mode == MODE_NONE && initialCenter)
            {
                showTargetPoints();

            }
            // From here on, later device updates move only the marker, unless the view is locked
            // on the device.
            initialCenter = false;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        }
    };

    /**
     * Fits the view to both points when both are known; otherwise centres at zoom 16 on whichever
     * one is known, and does nothing if neither is.
     */
    private void showTargetPoints()
    {
        if(myLocation != null && deviceLocation != null)
        {
            List<GeoPoint> ps = new LinkedList<GeoPoint>();
            ps.add(deviceLocation);
            ps.add(myLocation);
            map.fitBounds(ps);
        }
        else if(deviceLocation != null)
        {
            MapOptions ms = new MapOptions();
            ms.setZoom(16f);
            ms.setTarget(deviceLocation);
            map.updateMapStatus(ms);
        }
        else if(myLocation != null)
        {

            MapOptions ms = new MapOptions();
            ms.setZoom(16f);
            ms.setTarget(myLocation);
            map.updateMapStatus(ms);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // On a finger-down, a touch outside the focused text field hides the keyboard; the touch
        // is then dispatched as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(event);
        }
        else
        {
            // Other touch actions go to the window first and reach onTouchEvent only if no view
            // consumed them.
            if (getWindow().superDispatchTouchEvent(event))
            {
                return true;
            }
            return onTouchEvent(event);
        }
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle; the
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] l = { 0, 0 };

            v.getLocationInWindow(l);

            int l1 = l[0], t1 = l[1];

            int b1 = t1 + v.getHeight(), r1 = l1 + v.getWidth();

            return !(ev.getX() > l1 && ev.getX() < r1 && ev.getY() > t1 && ev.getY() < b1);
        }

        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
}
