/*
 * Shows the user's tracked devices as markers on a map, refreshes them from the server on a
 * countdown, and lets the user switch between viewing all devices, their own position or one
 * device. A background thread posts a tick to tickHandler once a second. When the countdown runs
 * out, requestMonitorData sends a request, onResponse parses the reply into devices, and
 * dataHandler compares each entry with the last snapshot in deviceById to update markerById and
 * the map. The value of mode decides what the map centres on. focusPending asks the next data pass
 * to zoom or fit and to select the tracked marker, and that pass clears it. onResume starts the
 * tick thread and onPause interrupts it.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.rfhz.R;
import com.fw.gps.rfhz.service.Alert;
import com.fw.gps.util.Application;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import model.DeviceInfo;
import common.ApiRequest;
import common.ApiRequest.ResponseListener;
import common.AppPrefs;
import common.DeviceIconUtil;
import map.GeoPoint;
import map.MapEventListeners.OnGeocodeListener;
import map.MapEventListeners.OnMapStatusChangedListener;
import map.MapEventListeners.OnMyLocationListener;
import map.MapEventListeners.OnPopClickListener;
import map.MapFragment;
import map.MapMarker;
import map.MapMarker.MarkerClickListener;
import map.MapOptions;
import map.MarkerStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives API replies through onResponse and marker taps through onMarkerClick; both run against
 * the shared fields below.
 */
public class Monitoring extends Activity  implements ResponseListener, MarkerClickListener{

	/**
	 * Its background shows the current mode: select_all for 0 and select_next for 2.
	 */
	private Button modeButton;
	
	private MapFragment mapView=null;
	/**
	 * Set in onCreate; the first dataHandler pass uses it to zoom and select, then clears it.
	 */
	boolean focusPending = false;
	/**
	 * Lets the first usable location fix in mode 0 fit all markers; later fixes do not refit.
	 */
	boolean firstLocation = false;
	
	private LinearLayout infoPanel;
	private TextView addressText;
	private GeoPoint myLocation;
	
	/**
	 * Rebuilt from scratch on every successful monitor response, in server order; mode 2 steps
	 * through it by selectedIndex.
	 */
	private List<DeviceInfo> devices;
	/**
	 * Snapshot of each device as last drawn, keyed by id; dataHandler diffs new data against it.
	 */
	private HashMap<Integer, DeviceInfo> deviceById;
	/**
	 * One marker per device id, kept across refreshes and map clears, so fitAllMarkers still sees
	 * positions after clearMarkers.
	 */
	private HashMap<Integer, MapMarker> markerById;
	
	/**
	 * Seconds between automatic monitor requests; countdown falls by one per tick.
	 */
	private int refreshInterval = 15;
	private int countdown = refreshInterval;
	private TextView countdownText;
	private Thread refreshThread = null;
	/**
	 * Position in devices of the device shown in mode 2; -1 means none, so the next mode press
	 * picks index 0.
	 */
	private int selectedIndex = -1;
	private GeoPoint selectedLocation;
	private MapMarker selectedMarker;
	
	private int mode = 0; //0:监控所有， 1：监控自己， 2：监控ID为监控的车辆
	/**
	 * True between onResume and onPause; location fixes arriving while false are stored but do not
	 * move the map.
	 */
	private boolean resumed;
	
	/**
	 * Created during activity construction, so it handles ticks on the main thread and may touch
	 * views.
	 */
	private Handler tickHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			try
			{
				super.handleMessage(msg);
				// Example: onResume sets countdown to 1 and sends one tick while the thread sends
				// another at once. The first drops it to 0, fires a request and resets it to 15.
				// The second shows 14.
				countdown--;
				if (countdown <= 0)
				{
					requestMonitorData();
					countdown = refreshInterval;
				}
				// The "#n" placeholder in the refresh string is replaced by the seconds left.
				countdownText.setText(getResources().getString(R.string.refresh).replace("#n", String.valueOf(countdown)));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Passed to the next monitor ApiRequest as its third argument; true only for the first request
	 * and after the refresh button.
	 */
	private boolean firstQuery = true;
	/**
	 * Only the first address request after start or refresh shows the "getting location"
	 * placeholder.
	 */
	private boolean firstAddress = true;
	/**
	 * Triggered by onResponse once devices holds a fresh list; does all marker work on the main
	 * thread.
	 */
	private Handler dataHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			try
			{
				super.handleMessage(msg);
				
				for(int i = 0; i < devices.size(); i++)
				{
					boolean updated = false;
					int id = devices.get(i).id;
					// Only status, course, lat and lng are compared, so a change in just name,
					// speed or time does not redraw the marker.
					if (!deviceById.containsKey(id)
							|| deviceById.get(id).status!= devices.get(i).status
							|| deviceById.get(id).course != devices.get(i).course
							|| deviceById.get(id).lat != devices.get(i).lat
							|| deviceById.get(id).lng != devices.get(i).lng)
					{
						updated = true;
					}
					if (updated)
					{
						GeoPoint gp = MapFragment.createPoint(devices.get(i).lat, devices.get(i).lng);
						
						// Reuse the existing marker for this id so each device keeps one marker
						// and its click listener.
						MapMarker mm = markerById.get(id);
						if (mm == null)
						{
							mm = new MapMarker();
							mm.setMarkerId(String.valueOf(id));
							mm.setStyle(MarkerStyle.DEFAULT);
							mm.setOnMarkerClickListener(Monitoring.this);
							mm.setTitle(devices.get(i).name);
							markerById.put(id, mm);
						}
						mm.setPosition(gp);
						// course must be an integer string. A non-numeric value throws, and the
						// catch then ends the whole pass, so later devices and the focus steps are
						// skipped.
						mm.setIcon(DeviceIconUtil.getIcon(Integer.parseInt(devices.get(i).course), devices.get(i).status));
						// The device whose id is stored in prefs supplies selectedLocation; on the
						// focus pass its marker is also the one selected.
						if (AppPrefs.getInstance(Monitoring.this).getDeviceId() == devices.get(i).id)
						{
							selectedLocation = gp;
							if (focusPending)
							{
								selectedMarker = mm;
							}
						}
						
						
						String status = "";
						// Status codes 0 to 4 map to text; any other code leaves the status empty.
						switch(devices.get(i).status)
						{
						case 0:
							status = getResources().getString(R.string.isRun);
							break;
						case 1:
							status = getResources().getString(R.string.isStop);
							break;
						case 2:
							status = getResources().getString(R.string.hasData);
							break;
						case 3:
							status = getResources().getString(R.string.isOverdue);
							break;
						case 4:
							status = getResources().getString(R.string.unRegisted);
							break;
						}
						
						// Extra status text from a "code-text" status goes on its own line.
						if (devices.get(i).statusText != null && devices.get(i).statusText.length() > 0)
						{
							status += "\n" + devices.get(i).statusText;
						}
						
						String gps = "";
						// gpsType 1 uses a different string when the locale country is CN or TW; 3
						// and unknown types give empty text.
						switch(devices.get(i).gpsType)
						{
						case 0:
							gps = getResources().getString(R.string.noLocate);
							break;
						case 1:
							if (getResources().getConfiguration().locale.getCountry().equals("CN")
									|| getResources().getConfiguration().locale.getCountry().equals("TW"))
							{
								gps = getResources().getString(R.string.jzdw); 
							}
							else
							{
								gps = getResources().getString(R.string.jz);
							}
							break;
						case 2:
							gps = getResources().getString(R.string.wxdw);
							break;
						case 4:
							gps = getResources().getString(R.string.gpswxdw);
							break;
						case 5:
							gps = getResources().getString(R.string.wldw);
							break;
						}
						String description = devices.get(i).name + " " 
											+ gps
											+ " " + status + "\n"
											+ devices.get(i).positionTime + "\n"
											+ getResources().getString(R.string.speedFml) + ":" + devices.get(i).speed + "Km/h  " 
											+ getResources().getString(R.string.travelDir) + ":" + getResources().getString(DeviceIconUtil.getDescriptionResId(Integer.parseInt(devices.get(i).course)));
						
						// Stop duration is added only for stopped devices with a non-empty stm
						// value.
						if (devices.get(i).isStop)
						{
							if (devices.get(i).stopMinutes != null && devices.get(i).stopMinutes.length() > 0)
							{
								// Example: stm "1505" gives day 1505/1440 = 1, hour (1505-1440)/60
								// = 1 and minute 65-60 = 5. Hours are still printed as 0 whenever
								// days are shown.
								int day = Integer.parseInt(devices.get(i).stopMinutes) / (24 * 60);
								int hour = (Integer.parseInt(devices.get(i).stopMinutes) - day * 24 * 60) / 60;
								int minute = Integer.parseInt(devices.get(i).stopMinutes) - day * 24 * 60 - hour * 60;
								description += "\n" + getResources().getString(R.string.lingshi) + ":" + 
										((day > 0) ? (day + getResources().getString(R.string.day)) : "") + 
										((hour > 0 || day > 0) ? (hour + getResources().getString(R.string.hour)) : "") +
										minute + getResources().getString(R.string.minute);
							}
						}
						
						mm.setSnippet(description);
						
						mapView.addMarker(mm);
						
						// Save the new snapshot so the next pass compares against what is now
						// drawn.
						deviceById.put(devices.get(i).id, devices.get(i));
					}
				}
				// Mode 2 recentres on the tracked device every pass, but zooms to 16 only on the
				// focus pass.
				if (mode == 2 && selectedLocation != null)
				{
					MapOptions mo = new MapOptions();
					mo.setCenter(selectedLocation);
					if (focusPending)
					{
						mo.setZoom(16.0F);
					}
					mapView.animateTo(mo);
				}
				else if (mode == 0 && focusPending)
				{
					// On the first pass in mode 0, frame all devices and the user's location.
					fitAllMarkers();
				}
				
				if (focusPending && selectedMarker != null)
				{
					mapView.selectMarker(selectedMarker);
				}
				
				// Cleared after one pass, even if no marker was found to select.
				focusPending = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Frames every stored marker plus the user's location. If only one point exists and it is the
	 * user's location, it centres there at zoom 16. A single marker with no location, or no points
	 * at all, leaves the map unchanged.
	 */
	private void fitAllMarkers()
	{
		List<GeoPoint> pinPoints = new LinkedList<GeoPoint>();
		Iterator<Entry<Integer, MapMarker>> iterator = markerById.entrySet().iterator();
		while (iterator.hasNext()) {
		    Entry<Integer, MapMarker> entry = iterator.next();
		    pinPoints.add(entry.getValue().getPosition());
		}
		if (myLocation != null)
		{
			pinPoints.add(myLocation);
		}
		if (pinPoints.size() > 1)
		{
			mapView.fitBounds(pinPoints);
		}
		else if (myLocation != null)
		{
			MapOptions mo = new MapOptions();
			mo.setZoom(16.0F);
			mo.setCenter(myLocation);
			mapView.animateTo(mo);
		}
	}
	
	/**
	 * Does nothing while the info panel is hidden; the reply comes back through onResponse, since
	 * this activity is the listener.
	 */
	private void requestAddress(GeoPoint gp)
	{
		if (infoPanel.getVisibility() == View.VISIBLE)
		{
			if (firstAddress)
			{ 
				addressText.setText(AppPrefs.getInstance(this).getUserName() + ":" + getResources().getString(R.string.gettingLocation));
			}
			ApiRequest request = new ApiRequest(this, 1, false, "GetAddressByLatlng");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Lat", String.valueOf(gp.getLatitude()));
			params.put("Lng", String.valueOf(gp.getLongitude()));
			params.put("MapType", MapFragment.getMapType());
			params.put("Language", Locale.getDefault().toString());
			request.setResponseListener(this);
			request.execute(params);
			firstAddress = false;
		}
	}
	
	/**
	 * Sends the user id, time zone, map type and locale; the reply is handled by onResponse.
	 */
	private void requestMonitorData()
	{
		ApiRequest request = new ApiRequest(this, 0, firstQuery, "GetMonitorByUserID");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", AppPrefs.getInstance(this).getUserId());
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment.getMapType());
		params.put("Language", Locale.getDefault().toString());
		request.setResponseListener(this);
		request.execute(params);
		firstQuery = false;
	}
	
	/**
	 * 退出应用程序
	 */
	protected void showExitDialog()
	{
		// Confirming clears the session, stops the Alert service and kills the process. Cancel
		// only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.promptExit);
		builder.setTitle(R.string.promptTitle);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppPrefs.getInstance(Monitoring.this).clearSession("");
						Intent alertService = new Intent();
						alertService.setClass(Monitoring.this, Alert.class);
						stopService(alertService);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);

					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * The action argument is not checked. Code 0 means the message is the monitor JSON; any other
	 * code shows the message in the info panel, or hides the panel when the message is empty.
	 */
	@Override
	public void onResponse(String action, int code, String message) {
		
		if (code == 0)
		{
			try
			{
				JSONObject jo = new JSONObject(message);
				// Clearing first means a parse failure partway leaves devices partly filled and
				// dataHandler is not signalled.
				devices.clear();
				JSONArray ja = jo.getJSONArray("devices");
				int count = ja.length();
				JSONObject job;
				for (int i = 0; i < count; i++)
				{
					job = ja.getJSONObject(i);
					DeviceInfo d = new DeviceInfo();
					d.id = job.getInt("id");
					d.name = job.getString("name");
					d.positionTime = job.getString("positionTime");
					d.lng = Double.parseDouble(job.getString("lng"));
					d.lat = Double.parseDouble(job.getString("lat"));
					d.course = job.getString("course");
					d.speed = Double.parseDouble(job.getString("speed"));
					d.gpsType = job.getInt("isGPS");
					d.isStop = (job.getInt("isStop") == 1);
					d.stopMinutes = job.getString("stm");
					d.statusText = "";
					// A status such as "3-text" gives code 3 and statusText "text"; with "1-a-b"
					// only "a" is kept.
					if (job.getString("status").indexOf("-") >= 0)
					{
						String[] statuses = job.getString("status").split("\\-");
						d.status = Integer.parseInt(statuses[0]);
						if (statuses.length > 1)
						{
							d.statusText = statuses[1];
						}
					}
					else
					{
						// A plain status must be an integer, or getInt throws and the rest of the
						// list is dropped.
						d.status = job.getInt("status");
					}
					
					devices.add(d);
				}
				// Marker work is handed to dataHandler rather than done here.
				dataHandler.sendEmptyMessage(0);
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (message.length() > 0)
			{
				infoPanel.setVisibility(View.VISIBLE);
				addressText.setText(AppPrefs.getInstance(this).getUserName() + ":" + message);
			}
			else
			{
				infoPanel.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both flags make the first data pass and the first location fix frame the map.
		firstLocation = true;
		focusPending = true;
		devices = new LinkedList<DeviceInfo>();
		deviceById = new HashMap<Integer,DeviceInfo>();
		markerById = new HashMap<Integer,MapMarker>();
		setContentView(R.layout.monitoring);
		findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Setting countdown to 1 and ticking at once makes the next tick fire a request
				// and restart the 15-second cycle; the flags reset so the placeholder and
				// first-query argument are used again.
				firstQuery = true;
				firstAddress = true;
				countdown = 1;
				tickHandler.sendEmptyMessage(0);
			}
		});
		countdownText = (TextView)findViewById(R.id.text_countdown);
		infoPanel = (LinearLayout)findViewById(R.id.info_panel);
		infoPanel.setVisibility(View.GONE);
		addressText = (TextView)findViewById(R.id.text_address);
		addressText.setText("");
		
		// The listeners below are attached to the fragment instance right away, even though the
		// commit runs asynchronously.
		mapView = MapFragment.newInstance();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.map_container, mapView);
		fragmentTransaction.commit();
			
		
		mapView.setMyLocationEnabled(true);
		mapView.setOnFMapStatusChangedListener(new OnMapStatusChangedListener(){

			@Override
			public void onMapStatusChanged(MapOptions status)
			{
				// Only mode 1 (own location) and mode 2 (selected device) follow a point; mode 0
				// lets the user pan freely.
				GeoPoint point = null;
				if (mode == 1)
				{
					point = myLocation;
				}
				else if (mode == 2)
				{
					point = selectedLocation;
				}
				if (point != null)
				{
					// keep the followed point centred
					if (Math.abs(point.getLatitudeValue() - status.getCenter().getLatitudeValue()) > 0.00001
							|| Math.abs(point.getLongitudeValue() - status.getCenter().getLongitudeValue()) > 0.00001)
					{
						MapOptions mo = new MapOptions();
						mo.setCenter(point);
						mapView.animateTo(mo);
					}
				}
			}
		});
		mapView.setOnFMyLocationListener(new OnMyLocationListener() {
			
			@Override
			public void onMyLocationChanged(GeoPoint gp) {
				
				// A null fix, or one with both coordinates within 1e-8 of zero, counts as no fix
				// and is ignored.
				if (gp == null || (gp.getLatitudeValue() == 0.0 && gp.getLongitudeValue() == 0.0)
						|| (gp.getLatitudeValue() < 1.0E-8 && gp.getLongitudeValue() < 1.0E-8
								 && gp.getLatitudeValue() > -1.0E-8 && gp.getLongitudeValue() > -1.0E-8))
					return;
				
				myLocation = gp;
				
				if (resumed)
				{
					// Mode 0 frames everything only on the first fix after creation; mode 1
					// follows every fix.
					if (mode == 0 && firstLocation)
					{
						fitAllMarkers();
					}
					else if (mode == 1)
					{
						MapOptions mo = new MapOptions();
						mo.setCenter(myLocation);
						mapView.animateTo(mo);
					}
					
					firstLocation = false;
				}
			}
		});
		mapView.setOnPopClickListener(new OnPopClickListener() {
			
			@Override
			public void onPopClick(MapMarker marker) {
				
				// Tapping a popup returns to mode 0 and hides the panel, but leaves markers and
				// the view as they are.
				selectedIndex = -1;
				mode = 0;
				modeButton.setBackgroundResource(R.drawable.ic_map_select_all);
				infoPanel.setVisibility(View.GONE);
			}
		});
		mapView.setOnGeocodeListener(new OnGeocodeListener() {
			
			@Override
			public void onGeocode(String address) {
				
				if (address.length() > 0)
				{
					infoPanel.setVisibility(View.VISIBLE);
					addressText.setText(AppPrefs.getInstance(Monitoring.this).getUserName() + ":" + address);
				}
				else
				{
					infoPanel.setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.monitoring_map_zoom_add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Zoom in one level, disable the button once the maximum is reached and re-enable
				// zoom out.
				mapView.setZoom(mapView.getMapStatus().getZoom() + 1);
				if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel())
				{
					findViewById(R.id.monitoring_map_zoom_add).setEnabled(false);
				}
				findViewById(R.id.monitoring_map_zoom_minus).setEnabled(true);
			}
		});
		
		findViewById(R.id.monitoring_map_zoom_minus).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Zoom out one level, disable the button at the minimum level and re-enable zoom
				// in.
				mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
				if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel())
				{
					findViewById(R.id.monitoring_map_zoom_minus).setEnabled(false);
				}
				findViewById(R.id.monitoring_map_zoom_add).setEnabled(true);
			}
		});
		CheckBox trafficLvlBtn = (CheckBox) findViewById(R.id.monitoring_map_trafficlvl_btn);
		trafficLvlBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				mapView.getMapStatus();
				CheckBox trafficLvlBtn = (CheckBox)findViewById(R.id.monitoring_map_trafficlvl_btn);
				if (trafficLvlBtn.isChecked()){
					
					// The map is kept at its current centre; render mode 2 is used when the box is
					// checked and 1 otherwise.
					mapView.setRenderMode(mapView.getCenter(),2);
				}else{
					mapView.setRenderMode(mapView.getCenter(),1);
				}
			}
		});
		modeButton = (Button)findViewById(R.id.btn_mode);
		
		modeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cycle: mode 0 goes to 1 and clears markers; 1 or 2 steps to the next device;
				// past the last device, or with no devices, it goes back to 0. Example with 3
				// devices: 0, 1, then index 0, 1, 2 in mode 2, then back to 0.
				if (mode == 0)
				{
					mapView.clearMarkers();
					if (myLocation != null) {
						MapOptions mo = new MapOptions();
						mo.setCenter(myLocation);
						mo.setZoom(16.0F);
						mapView.animateTo(mo);
					}

					mode = 1;
					selectedIndex = -1;
					infoPanel.setVisibility(View.GONE);
				}
				else if (mode == 1 && devices.size() > 0 || 
						mode == 2 && selectedIndex < devices.size() - 1)
				{
					selectedIndex++;
					selectDevice(devices.get(selectedIndex).id);
					// If selectDevice found no marker, selectedLocation keeps its previous value.
					if (selectedLocation != null) {
						MapOptions mo = new MapOptions();
						mo.setCenter(selectedLocation);
						mo.setZoom(16.0F);
						mapView.animateTo(mo);
					}
					mode = 2;
					modeButton.setBackgroundResource(R.drawable.ic_map_select_next);
				}
				else if (mode == 2 || devices.size() == 0)
				{
					// fitAllMarkers still works after clearMarkers because markerById is not
					// emptied.
					selectedIndex = -1;
					mapView.clearMarkers();
					mode = 0;
					fitAllMarkers();
					modeButton.setBackgroundResource(R.drawable.ic_map_select_all);
					infoPanel.setVisibility(View.GONE);
					fitAllMarkers();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press opens the exit dialog; every key returns true, so none reaches
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			showExitDialog();
		}
		return true;
	}
	
	@Override
	protected void onPause()
	{
		// Stops location callbacks from moving the map and ends the tick thread; interrupting its
		// sleep breaks the loop.
		resumed = false;
		if (refreshThread != null)
		{
			refreshThread.interrupt();
		}
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		// Forces a monitor request as soon as the screen resumes.
		countdown = 1;
		tickHandler.sendEmptyMessage(0);
		// A new thread is made on each resume; it posts one tick per second until interrupted.
		refreshThread = new Thread(new Runnable(){

			@Override
			public void run() {
				while(true)
				{
					try
					{
						tickHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}
			}
		});
		refreshThread.start();
		mapView.onResume();
	}

	/**
	 * Acts only if a marker exists for the id. It selects and recentres on the marker, stores the
	 * monitored id and name in prefs, and sets the send command. It then requests the address for
	 * the info panel.
	 */
	public void selectDevice(int id)
	{
		MapMarker m = markerById.get(id);
		if (m != null)
		{
			selectedMarker = m;
			selectedLocation = m.getPosition();
			mapView.selectMarker(selectedMarker);
			addressText.setText("");
			infoPanel.setVisibility(View.VISIBLE);
			
			DeviceInfo di = deviceById.get(Integer.parseInt(m.getMarkerId()));
			if (di == null)
			{
				// Returning here skips the prefs updates and the address request, though the panel
				// is already shown.
				return;
			}
			AppPrefs.getInstance(this).setMonitorId(di.id);
			AppPrefs.getInstance(this).setMonitorName(di.name);
			Application application = ((Application)Monitoring.this.getApplication());
			boolean hasItem = false;
			// Looks up the device whose id is the prefs device id; if none matches, the send
			// command falls back to "0-0-0-0-0".
			for(int i = 0; i < Application.getDeviceList().length(); i++)
			{
				try {
					
					JSONObject job = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(Monitoring.this).getDeviceId() == job.getInt("id"))
					{
						AppPrefs.getInstance(Monitoring.this).setSendCommand(job.getString("sendCommand"));
						hasItem = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!hasItem)
			{
				AppPrefs.getInstance(Monitoring.this).setSendCommand("0-0-0-0-0");
			}
			requestAddress(selectedLocation);
		}
	}

	@Override
	public void onMarkerClick(MapMarker m) {
		
		// A tap enters mode 2 with selectedIndex -1, so the next mode press starts from the first
		// device.
		selectedIndex = -1;
		mode = 2;
		modeButton.setBackgroundResource(R.drawable.ic_map_select_next);
		selectDevice(Integer.parseInt(m.getMarkerId()));
		
		MapOptions mo = new MapOptions();
		mo.setCenter(m.getPosition());
		mapView.animateTo(mo);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
