/*
 * A form for creating or renaming a Wi-Fi geofence: the user types a name and picks an access
 * point from a live Wi-Fi scan. onCreate registers ScanResultReceiver and starts a scan. Each scan
 * broadcast rebuilds ssidList in the same order as scanResults, so a spinner position indexes the
 * matching BSSID. Save sends the name and that BSSID as SaveWifiGeofence. onResponse closes the
 * screen with RESULT_FIRST_USER when the server reports success.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.AppPrefs;
import common.ApiRequest;

public class WifiEdit extends Activity implements ApiRequest.ResponseListener{
	
	private Button cancelButton;
	private Button saveButton;
	private EditText nameInput;
	
	private Intent intent;
	private int deviceId;
	
	List<ScanResult> scanResults;
	WifiManager wifiManager;	
	ScanResultReceiver scanReceiver;
	Spinner wifiSpinner;
	ArrayAdapter<String> adapter;
	 /**
	  * Backs the spinner adapter directly, which is why the receiver edits it in place and then
	  * calls notifyDataSetChanged instead of replacing it.
	  */
	 List<String> ssidList = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifigeofence_panel);
		
		TextView titleName=(TextView)findViewById(R.id.titleName);
		cancelButton=(Button)findViewById(R.id.cancel);
		nameInput=(EditText)findViewById(R.id.nameInput);
		saveButton=(Button)findViewById(R.id.save);
		
		intent=getIntent();
		deviceId=0;
		// "New" defaults to true, so an intent with no extras opens in create mode.
		if(!intent.getBooleanExtra("New", true)){
			deviceId=intent.getIntExtra("id", 0);
			nameInput.setText(intent.getStringExtra("name"));
		}else{			
			titleName.setText(getResources().getString(R.string.create));
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// The name is trimmed first, so a name made only of spaces is rejected as empty.
				if(nameInput.getText().toString().trim()==null||nameInput.getText().toString().trim().length()==0){
					Toast.makeText(WifiEdit.this, R.string.fence_name_empty_warn, 3000).show();
					return;
				}
				// Without a scanned access point picked there is no address to save.
				if(scanResults==null||wifiSpinner.getSelectedItemPosition()<0){
					Toast.makeText(WifiEdit.this, R.string.fence_save_failed, 3000).show();
					return;
				}
				ApiRequest request = new ApiRequest(WifiEdit.this, 0, true, "SaveWifiGeofence");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppPrefs.getInstance(WifiEdit.this).getDeviceId());
				params.put("FenceName", nameInput.getText().toString().trim());
				// Reads the BSSID at the spinner position; this works only because ssidList was
				// filled from scanResults in the same order.
				params.put("WifiMac", scanResults.get(wifiSpinner.getSelectedItemPosition()).BSSID);
				request.setResponseListener(WifiEdit.this);
				request.execute(params);
			}
		});
		
		wifiManager =(WifiManager)getSystemService(WIFI_SERVICE);
		scanReceiver = new ScanResultReceiver();
		// Registered before startScan so the first results broadcast is not missed.
		registerReceiver(scanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiSpinner=(Spinner)findViewById(R.id.wifilist);		
		adapter=
			new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,ssidList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wifiSpinner.setAdapter(adapter);
		wifiManager.startScan();

	}

	class ScanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast replaces the whole list, so entries from an earlier scan do not build
			// up.
			scanResults = wifiManager.getScanResults();
			ssidList.clear();
			for(int i=0;i<scanResults.size();i++){
				ssidList.add(scanResults.get(i).SSID);
			}			
            adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResponse(String url, int requestId, String response) {
		// The reply must be a bare integer; anything else throws NumberFormatException. A value of
		// 0 or below shows the failure toast and leaves the form open.
		int state=Integer.parseInt(response);
		if(state>0){
			Toast.makeText(this, R.string.fence_add_success, 3000).show();
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}else{
			Toast.makeText(this, R.string.fence_save_failed, 3000).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(scanReceiver);
		super.onDestroy();
	}

}
