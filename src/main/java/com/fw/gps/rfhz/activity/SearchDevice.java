/*
 * Lets the user pick a device from the list held by Application by searching its name or serial
 * number, and shows each match with its name and a status text. onCreate loads every device once
 * into allDevices, and each search then refills the shared results list that DeviceAdapter draws
 * from. Tapping a row stores that device's id, name and send command in AppPrefs, broadcasts
 * "com.fw.gps.device" and closes the screen. A "keyWord" extra in the starting intent runs a
 * search straight away.
 */
package com.fw.gps.rfhz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import common.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索设备页面
 * 
 *
 */
@SuppressLint("InflateParams") 
public class SearchDevice extends Activity implements OnClickListener{
	String keyWord;
	private ListView resultList;
	private EditText searchInput;
	/**
	 * Built once by loadDevices and never reloaded, so every search runs over the list as it was
	 * when the screen opened.
	 */
	private List<DeviceItem> allDevices;
	private DeviceAdapter adapter;
	/**
	 * Holds the matches of the last search; the adapter counts and draws from it, and the click
	 * handler indexes into it, so a row position always means an entry here.
	 */
	List<DeviceItem> results=new ArrayList<>();
	private Activity activity;
	//设备
	class DeviceItem{
		String name;
		int id;
		String sn;
		String sendCommand;
		String status;
	};
	
	/**
	 * Copies each JSON entry's id, sn, sendCommand, name and status into a DeviceItem; a missing
	 * key throws out of the whole loop, so entries after that one are dropped while earlier ones
	 * stay.
	 */
	private void loadDevices() {
		
		try{
			allDevices = new ArrayList<DeviceItem>();
			Application application = (Application) getApplication();
			// With no device list, allDevices stays empty and every search finds nothing.
			if (Application.getDeviceList()!= null) {
				for (int i = 0; i < Application.getDeviceList().length(); i++) {
					JSONObject obj = Application.getDeviceList().getJSONObject(i);
					DeviceItem item=new DeviceItem();
					item.id = obj.getInt("id");
					item.sn = obj.getString("sn");
					item.sendCommand = obj.getString("sendCommand");
					item.name = obj.getString("name");
					item.status = obj.getString("status");
					allDevices.add(item);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Lowercases both sides, then keeps a device if its name contains the keyword or its serial
	 * equals it in full; e.g. "car" matches the name "My Car 2", but serial "AB12" matches only
	 * "ab12", not "ab1".
	 */
	void filterDevices(String keyword){

		keyword=keyword.toLowerCase();
		// Cleared first so each search replaces the previous matches rather than adding to them.
		results.clear();
		for(int i=0;i<allDevices.size();i++){
			if(allDevices.get(i).name.toLowerCase().contains(keyword)||allDevices.get(i).sn.toLowerCase().equals(keyword)){
				results.add(allDevices.get(i));
			}
		}
		if(results.size()<=0){
			Toast.makeText(SearchDevice.this, com.fw.gps.rfhz.R.string.operationafterlogin, 2000).show();
		}
		// The adapter reads results directly, so it must be told after every refill or the list
		// shows stale rows.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case com.fw.gps.rfhz.R.id.btn_search:
			//search
			if(!TextUtils.isEmpty(searchInput.getText())){
				filterDevices(searchInput.getText().toString());
			}
			break;
		case com.fw.gps.rfhz.R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.fw.gps.rfhz.R.layout.activity_search_device);
		this.activity=this;
		keyWord=getIntent().getStringExtra("keyWord");
		findViewById(com.fw.gps.rfhz.R.id.btn_search).setOnClickListener(SearchDevice.this);
		findViewById(com.fw.gps.rfhz.R.id.btn_back).setOnClickListener(SearchDevice.this);
		searchInput=(EditText) findViewById(com.fw.gps.rfhz.R.id.edit_sn);
		resultList=(ListView) findViewById(com.fw.gps.rfhz.R.id.list_search);
		// Order matters: devices must be loaded and the adapter created before the keyword search
		// at the end, since filterDevices reads allDevices and notifies the adapter.
		loadDevices();
		adapter=new DeviceAdapter(activity);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				// position is valid for results because the adapter's rows are exactly the results
				// entries.
				AppPrefs.getInstance(SearchDevice.this).setDeviceId(
						results.get(position).id);
				AppPrefs.getInstance(SearchDevice.this).setDeviceName(
						results.get(position).name);
				AppPrefs.getInstance(SearchDevice.this).setSendCommand(
						results.get(position).sendCommand);
				
				// The broadcast carries the chosen id and a fromSearch flag so receivers of this
				// action can switch to the device.
				Intent backSearch=new Intent();
				backSearch.setAction("com.fw.gps.device");
				backSearch.putExtra("deviceId", results.get(position).id);
				backSearch.putExtra("fromSearch", true);
				// 切换设备
				SearchDevice.this.sendBroadcast(backSearch);
				
				SearchDevice.this.finish();
			}

		});
		
		if(!TextUtils.isEmpty(keyWord)){
			filterDevices(keyWord);
		}
	}
	
	/**
	 * Row count follows results; getItem and getItemId both return the position itself.
	 */
	@SuppressLint("InflateParams") private class DeviceAdapter extends BaseAdapter
	{
		private Context context;
		public DeviceAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount()
		{
			return results.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p)
		{
			ViewHolder holder = new ViewHolder();
			v = LayoutInflater.from(this.context).inflate(
					R.layout.device_select_item, p, false);
			holder.nameView = (TextView) v.findViewById(R.id.txt_dname);
			holder.statusView = (TextView) v.findViewById(R.id.txt_stat);
			holder.nameView
					.setText(results.get(pos).name);
			int statu=0;
			String duration="";
			// 状态为 "状态码" 或 "状态码-附加文字"
			if (results.get(pos).status.indexOf("-") >= 0) {
				String[] stutusArr = results.get(pos).status.split("-");
				statu = Integer.parseInt(stutusArr[0]);
				if (stutusArr.length > 1) {
					duration = stutusArr[1];
				}
			} else {
				statu = Integer
						.valueOf(results.get(pos).status);
			}
			switch (statu) {
			case 0:
				duration = getResources().getString(R.string.offline)+
						" "+duration;
				break;
			case 1:
				duration = getResources().getString(R.string.online)
						+ " "
						+ duration;
				break;
			case 2:
				duration = getResources().getString(R.string.movement)
						+ " "
						+ duration;
				break;
			case 3:
				duration = getResources().getString(R.string.stationary)
						+ " "
						+ duration;
				break;
			case 4:
				duration = getResources().getString(R.string.alarm)+
						" " + duration;
				break;
			// Any other code shows only the suffix, or nothing if there is none.
			default:
				break;
			}
			holder.statusView
					.setText(duration);
			return v;
		}

	}

	class ViewHolder
	{
		TextView nameView;
		TextView statusView;
	}

	/**
	 * 物理返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
