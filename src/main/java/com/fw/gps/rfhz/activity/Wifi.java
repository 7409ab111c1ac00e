/*
 * Lists the Wi-Fi geofences of the device saved in AppPrefs and lets the user delete one by long
 * press or add one through WifiEdit. loadFences posts GetWifiGeofence with request code 0, and a
 * delete posts DelWifiGeofence with code 1. Both replies reach onResponse, which rebuilds the
 * shared fences list or, after a delete, reloads it. selectedIndex carries the long-pressed row
 * from the list listener into the confirm dialog.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import m.FenceItem;

import common.AppPrefs;
import common.ApiRequest;
import common.ApiRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wifi extends Activity implements ResponseListener {
	private ListView listView;
	private WifiAdapter adapter;
	/**
	 * Position of the long-pressed fence; -1 means none, and every reload resets it.
	 */
	private int selectedIndex=-1;
	/**
	 * Created in onCreate before the adapter or any request uses it; cleared and refilled on each
	 * list reply.
	 */
	private List<FenceItem> fences;
	
	/**
	 * Builds each row fresh from item_wifi without reusing convertView and shows only the fence
	 * name. The row count follows fences directly.
	 */
	private class WifiAdapter extends BaseAdapter
	{
		private Context context;
		
		public WifiAdapter(Context context)
		{
			this.context=context;
		}

		@Override
		public int getCount() {
			return fences.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the FenceItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.item_wifi,parent,false);
			
			TextView nameView=(TextView)layout.findViewById(R.id.name);
			nameView.setText(fences.get(position).fenceName);
			
			return layout;
		}
	}
	
	/**
	 * Clears the selection, then requests the current device's fences along with its time zone;
	 * the reply is handled in the code-0 branch of onResponse.
	 */
	private void loadFences()
	{
		selectedIndex=-1;
		ApiRequest request = new ApiRequest(this, 0, true, "GetWifiGeofence");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.execute(params);
	}
	
	@Override
	public void onResponse(String url, int requestCode, String response) {
		if (requestCode == 0) {
			try {
				JSONObject responseObject = new JSONObject(response);
				// The list is cleared before state is checked, so a non-zero state leaves the view
				// empty.
				fences.clear();
				
				int state = responseObject.getInt("state");
				if (state == 0) {
					JSONArray array = responseObject.getJSONArray("wifiGeo");
					int length = array.length();

					for (int i = 0; i < length; i++) {
						JSONObject fence = array.getJSONObject(i);
						FenceItem item = new FenceItem();
						item.wifiId = fence.getInt("wifiID");
						item.fenceName = fence.getString("fenceName");
						item.mac = fence.getString("mac");
						item.updateTime = fence.getString("updateTime");
						fences.add(item);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		else 
		{
			// The code-1 reply is parsed as plain integer text, and 1 means deleted, which
			// triggers a reload. Text that is not a number throws NumberFormatException, which
			// this method does not catch.
			if (Integer.parseInt(response) == 1)
			{
				loadFences();
			    Toast.makeText(this,R.string.deletefenceSuc,
			 	3000).show();
			}
			else
			{
				Toast.makeText(this,R.string.deletefenceFail,
				 3000).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Reloads only when the editor returns result code 1, whatever the request code.
		if(1==resultCode)
		{
			loadFences();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi);
		
		fences=new LinkedList<FenceItem>();
		
		listView=(ListView)this.findViewById(R.id.listView);
		adapter=new WifiAdapter(this);
		listView.setAdapter(adapter);

		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Stored here because the confirm button's handler reads it later to pick the
				// fence to delete.
				selectedIndex = position;
				for (int i = 0; i < parent.getCount(); i++) 
				{
					View childView = parent.getChildAt(i);
					if (childView != null) 
					{
						// Child views are indexed from the first visible row; for example,
						// pressing row 12 with row 10 at the top highlights child 2 in orange and
						// turns the others white.
						if (position - parent.getFirstVisiblePosition() == i) {
							childView.setBackgroundColor(Color.rgb(255, 117, 0));
						} 
						else 
						{
							childView.setBackgroundColor(Color.WHITE);
						}
					}
				}

	    		AlertDialog.Builder builder = new AlertDialog.Builder(Wifi.this);
	        	// The menu has a single entry, so which == 0 always means delete.
	        	builder.setTitle(R.string.alarmType).setItems(new String[]{getResources().getString(R.string.delete)}, 
	        	new DialogInterface.OnClickListener() 
	        	{
					@Override
					public void onClick(DialogInterface menu, int which) 
					{
						if(which==0)
						{
							menu.dismiss();

							final AlertDialog dialog=new AlertDialog.Builder(Wifi.this)
							.setTitle(R.string.information)
							.setMessage(R.string.deleteFence)
							.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
	
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).create();
							
							dialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface confirm, int which) {

									ApiRequest request = new ApiRequest(Wifi.this, 1, true, "DelWifiGeofence");
									HashMap<String, Object> params = new HashMap<String, Object>();
									// The fence is looked up by selectedIndex when OK is pressed,
									// not when the menu opened.
									params.put("WifiID", fences.get(selectedIndex).wifiId);
									params.put("DeviceID", AppPrefs.getInstance(Wifi.this).getDeviceId());
									request.setResponseListener(Wifi.this);
									request.execute(params);

									confirm.dismiss();
								}
							});
							
							dialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	 							
								@Override
								public void onClick(DialogInterface confirm, int which) {
	 								confirm.dismiss();
								}
							});
							dialog.show();
						}
					}
	        	}).setNegativeButton(getResources().getString(R.string.cancel), null)
	    	      .create().show();

				// Returning true consumes the long press so no click follows.
				return true;
			}
		});
		this.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Wifi.this.finish();
			}
		});
		
		this.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens WifiEdit with New set to true; its result comes back through
				// onActivityResult.
				intent.putExtra("New", true);
				intent.setClass(Wifi.this, WifiEdit.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// Initial load; the list stays empty until the reply arrives.
		loadFences();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
