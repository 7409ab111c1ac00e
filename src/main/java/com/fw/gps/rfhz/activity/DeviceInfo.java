/*
 * Displays one device's details fetched from the server and lets the user switch the screen into
 * an edit mode and send changes back. onCreate finds the device model, wires the buttons, starts
 * in read mode with the edit fields hidden, and issues a GetDeviceDetail request with requestCode
 * 0. onResponse fills both the read-only labels and the edit fields from that reply. The edit
 * button toggles between modes: the first click swaps labels for inputs, the next sends
 * UpdateDevice with requestCode 1, and only a successful reply returns the screen to read mode.
 * Time zones use two index-aligned arrays: display names for the spinner, and zone ids matched
 * against the server's value and saved in preferences.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the selected device's details and lets the user edit them. Both the load and the update
 * come back through onResponse, told apart by requestCode.
 */
public class DeviceInfo extends Activity implements ApiRequest.ResponseListener {
	/**
	 * Enabled only in edit mode; the checked state is sent as "1" or "0" in IsLBS.
	 */
	private CheckBox lbsCheckBox;
	/**
	 * Enabled only in edit mode; the checked state is sent as "1" or "0" in IsWifi.
	 */
	private CheckBox wifiCheckBox;
	/**
	 * Hidden in onCreate when deviceModel is 150 or 152.
	 */
	private RelativeLayout modelLayout;
	/**
	 * False in read mode; set by the first edit click and cleared only by an update reply with
	 * state 2005.
	 */
	private boolean editing;
	/**
	 * Stays 0 unless a matching entry is found in the device list or the value is read from
	 * preferences.
	 */
	private int deviceModel;
	/**
	 * Set only from a non-empty ymSIMUrl in the load reply, at the same moment the buy-SIM button
	 * is made visible, and read by that button's click handler.
	 */
	private String simUrl;
	private Spinner timeZoneSpinner;
	/**
	 * Spinner labels. Entry i must describe the same zone as windowsTimeZones[i], because the load
	 * and update branches convert between them by index alone. Each entry starts with a
	 * parenthesised offset, which becomes the read-mode label.
	 */
	private String[] timeZoneNames = new String[] { "(UTC-12:00) International Date Line West", "(UTC-11:00) Coordinated Universal Time-11", "(UTC-10:00) Hawaii", "(UTC-09:00) Alaska", "(UTC-08:00) Baja California",
			"(UTC-08:00) Pacific Time (US & Canada)", "(UTC-07:00) Arizona", "(UTC-07:00) Chihuahua, La Paz, Mazatlan", "(UTC-07:00) Mountain Time (US &amp; Canada)", "(UTC-06:00) Central America",
			"(UTC-06:00) Central Time (US & Canada)", "(UTC-06:00) Guadalajara, Mexico City, Monterrey", "(UTC-06:00) Saskatchewan", "(UTC-05:00) Bogota, Lima, Quito", "(UTC-05:00) Eastern Time (US & Canada)",
			"(UTC-05:00) Indiana (East)", "(UTC-04:30) Caracas", "(UTC-04:00) Asuncion", "(UTC-04:00) Atlantic Time (Canada)", "(UTC-04:00) Cuiaba", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan",
			"(UTC-04:00) Santiago", "(UTC-03:30) Newfoundland", "(UTC-03:00) Brasilia", "(UTC-03:00) Buenos Aires", "(UTC-03:00) Cayenne, Fortaleza", "(UTC-03:00) Greenland", "(UTC-03:00) Montevideo",
			"(UTC-03:00) Salvador", "(UTC-02:00) Coordinated Universal Time-02", "(UTC-02:00) Mid-Atlantic", "(UTC-01:00) Azores", "(UTC-01:00) Cape Verde Is.", "(UTC) Casablanca", "(UTC) Coordinated Universal Time",
			"(UTC) Dublin, Edinburgh, Lisbon, London", "(UTC) Monrovia, Reykjavik", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
			"(UTC+01:00) Brussels, Copenhagen, Madrid, Paris", "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb", "(UTC+01:00) West Central Africa", "(UTC+01:00) Windhoek", "(UTC+02:00) Amman",
			"(UTC+02:00) Athens, Bucharest", "(UTC+02:00) Beirut", "(UTC+02:00) Cairo", "(UTC+02:00) Damascus", "(UTC+02:00) Harare, Pretoria", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
			"(UTC+02:00) Istanbul", "(UTC+02:00) Jerusalem", "(UTC+02:00) Nicosia", "(UTC+03:00) Baghdad", "(UTC+03:00) Kaliningrad, Minsk", "(UTC+03:00) Kuwait, Riyadh", "(UTC+03:00) Nairobi",
			"(UTC+03:30) Tehran", "(UTC+04:00) Abu Dhabi, Muscat", "(UTC+04:00) Baku", "(UTC+04:00) Moscow, St. Petersburg, Volgograd", "(UTC+04:00) Port Louis", "(UTC+04:00) Tbilisi", "(UTC+04:00) Yerevan",
			"(UTC+04:30) Kabul", "(UTC+05:00) Islamabad, Karachi", "(UTC+05:00) Tashkent", "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi", "(UTC+05:30) Sri Jayawardenepura", "(UTC+05:45) Kathmandu",
			"(UTC+06:00) Astana", "(UTC+06:00) Dhaka", "(UTC+06:00) Ekaterinburg", "(UTC+06:30) Yangon (Rangoon)", "(UTC+07:00) Bangkok, Hanoi, Jakarta", "(UTC+07:00) Novosibirsk",
			"(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi", "(UTC+08:00) Krasnoyarsk", "(UTC+08:00) Kuala Lumpur, Singapore", "(UTC+08:00) Perth", "(UTC+08:00) Taipei", "(UTC+08:00) Ulaanbaatar",
			"(UTC+09:00) Irkutsk", "(UTC+09:00) Osaka, Sapporo, Tokyo", "(UTC+09:00) Seoul", "(UTC+09:30) Adelaide", "(UTC+09:30) Darwin", "(UTC+10:00) Brisbane", "(UTC+10:00) Canberra, Melbourne, Sydney",
			"(UTC+10:00) Guam, Port Moresby", "(UTC+10:00) Hobart", "(UTC+10:00) Yakutsk", "(UTC+11:00) Solomon Is., New Caledonia", "(UTC+11:00) Vladivostok", "(UTC+12:00) Auckland, Wellington",
			"(UTC+12:00) Coordinated Universal Time+12", "(UTC+12:00) Fiji", "(UTC+12:00) Magadan", "(UTC+12:00) Petropavlovsk-Kamchatsky - Old", "(UTC+13:00) Nuku&#39;alofa", "(UTC+13:00) Samoa" };
	/**
	 * Zone ids in the same order as timeZoneNames; for example "Eastern Standard Time" sits at
	 * index 14, matching "(UTC-05:00) Eastern Time (US & Canada)".
	 */
	private String[] windowsTimeZones = new String[] { "Dateline Standard Time", "UTC-11", "Hawaiian Standard Time", "Alaskan Standard Time", "Pacific Standard Time (Mexico)",
			"Pacific Standard Time", "US Mountain Standard Time", "Mountain Standard Time (Mexico)", "Mountain Standard Time", "Central America Standard Time", "Central Standard Time",
			"Central Standard Time (Mexico)", "Canada Central Standard Time", "SA Pacific Standard Time", "Eastern Standard Time", "US Eastern Standard Time", "Venezuela Standard Time",
			"Paraguay Standard Time", "Atlantic Standard Time", "Central Brazilian Standard Time", "SA Western Standard Time", "Pacific SA Standard Time", "Newfoundland Standard Time",
			"E. South America Standard Time", "Argentina Standard Time", "SA Eastern Standard Time", "Greenland Standard Time", "Montevideo Standard Time", "Bahia Standard Time", "UTC-02",
			"Mid-Atlantic Standard Time", "Azores Standard Time", "Cape Verde Standard Time", "Morocco Standard Time", "UTC", "GMT Standard Time", "Greenwich Standard Time", "W. Europe Standard Time",
			"Central Europe Standard Time", "Romance Standard Time", "Central European Standard Time", "W. Central Africa Standard Time", "Namibia Standard Time", "Jordan Standard Time",
			"GTB Standard Time", "Middle East Standard Time", "Egypt Standard Time", "Syria Standard Time", "South Africa Standard Time", "FLE Standard Time", "Turkey Standard Time", "Israel Standard Time",
			"E. Europe Standard Time", "Arabic Standard Time", "Kaliningrad Standard Time", "Arab Standard Time", "E. Africa Standard Time", "Iran Standard Time", "Arabian Standard Time",
			"Azerbaijan Standard Time", "Russian Standard Time", "Mauritius Standard Time", "Georgian Standard Time", "Caucasus Standard Time", "Afghanistan Standard Time", "Pakistan Standard Time",
			"West Asia Standard Time", "India Standard Time", "Sri Lanka Standard Time", "Nepal Standard Time", "Central Asia Standard Time", "Bangladesh Standard Time", "Ekaterinburg Standard Time",
			"Myanmar Standard Time", "SE Asia Standard Time", "N. Central Asia Standard Time", "China Standard Time", "North Asia Standard Time", "Singapore Standard Time", "W. Australia Standard Time",
			"Taipei Standard Time", "Ulaanbaatar Standard Time", "North Asia East Standard Time", "Tokyo Standard Time", "Korea Standard Time", "Cen. Australia Standard Time",
			"AUS Central Standard Time", "E. Australia Standard Time", "AUS Eastern Standard Time", "West Pacific Standard Time", "Tasmania Standard Time", "Yakutsk Standard Time",
			"Central Pacific Standard Time", "Vladivostok Standard Time", "New Zealand Standard Time", "UTC+12", "Fiji Standard Time", "Magadan Standard Time", "Kamchatka Standard Time",
			"Tonga Standard Time", "Samoa Standard Time" };
	/**
	 * List view over windowsTimeZones, built in onCreate so indexOf can map a server id to a
	 * spinner position; null until then.
	 */
	List<String> timeZoneIds;

	@Override
	public void onResponse(String module, int requestCode, String result) {
		try {
			JSONObject json = new JSONObject(result); // 初始化 JSONObject
			int state = json.getInt("state");

			if (requestCode == 0) {
				// For the load, state 0 means success; any other state only shows a server error
				// toast.
				if (state == 0) {

					((TextView) DeviceInfo.this.findViewById(R.id.device_info_model)).setText(json.getString("name"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_sn)).setText(json.getString("sn"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_iccid)).setText(json.getString("iccid"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_hire_expire_time)).setText(json.getString("hireExpireTime"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_type)).setText(json.getString("type"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_phone)).setText(json.getString("phone"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_car_user_name)).setText(json.getString("userName"));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_cell_phone)).setText(json.getString("cellPhone"));
					// A zone that is not listed leaves the label empty and the spinner where it is.
					int zone = timeZoneIds.indexOf(json.getString("timeZone"));
					// The label keeps only the text between the leading "(" and the first ")":
					// "(UTC-05:00) Eastern Time (US & Canada)" gives "UTC-05:00", and "(UTC)
					// Casablanca" gives "UTC".
					if (zone >= 0) {
						((TextView) DeviceInfo.this.findViewById(R.id.device_info_time_zone)).setText(timeZoneNames[zone].substring(1, timeZoneNames[zone].indexOf(")")));
					}
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).setText(json.getString("name"));
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).setText(json.getString("phone"));
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).setText(json.getString("userName"));
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).setText(json.getString("cellPhone"));
					if (zone >= 0) {
						// The same index picks the matching spinner row, since the adapter lists
						// timeZoneNames in order.
						timeZoneSpinner.setSelection(zone);
					}
					// An empty value leaves the box as it was; "1" checks it and any other number
					// unchecks it.
					if (json.getString("isLBS") != null && json.getString("isLBS").length() > 0) {
						lbsCheckBox.setChecked(Integer.parseInt(json.getString("isLBS")) == 1);
					}
					if (json.getString("isWifi") != null && json.getString("isWifi").length() > 0) {
						// Same rule as the LBS box: empty leaves it, "1" checks, other numbers
						// uncheck.
						wifiCheckBox.setChecked(Integer.parseInt(json.getString("isWifi")) == 1);
					}
					// has() is tested first because this key may be absent, and getString on a
					// missing key would throw into the catch below.
					if (json.has("ymSIMUrl") && json.getString("ymSIMUrl").length() > 0) {
						simUrl = json.getString("ymSIMUrl");
						this.findViewById(R.id.device_info_buy_sim).setVisibility(View.VISIBLE);
					}
				} else {
					// A failed load leaves the labels and edit fields as the layout defines them.
					Toast.makeText(DeviceInfo.this, R.string.server_error, 3000).show();
				}
			} else {
				// On a successful update the labels are refreshed from the trimmed edit fields and
				// the spinner selection, not re-fetched from the server, and the screen then goes
				// back to read mode.
				if (state == 2005) {// 更新设备信息成功
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_model)).setText(((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).getText().toString().trim());
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_phone)).setText(((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).getText().toString().trim());
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_car_user_name)).setText(((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).getText().toString().trim());
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_cell_phone)).setText(((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).getText().toString().trim());
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_time_zone)).setText(timeZoneSpinner.getSelectedItem().toString().trim().substring(1, timeZoneSpinner.getSelectedItem().toString().trim().indexOf(")")));
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_model)).setVisibility(View.VISIBLE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_phone)).setVisibility(View.VISIBLE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_car_user_name)).setVisibility(View.VISIBLE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_cell_phone)).setVisibility(View.VISIBLE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_time_zone)).setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).setVisibility(View.GONE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).setVisibility(View.GONE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).setVisibility(View.GONE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).setVisibility(View.GONE);
					// The inputs are locked again to mirror the read mode set up at the end of
					// onCreate.
					lbsCheckBox.setEnabled(false);
					wifiCheckBox.setEnabled(false);
					timeZoneSpinner.setVisibility(View.GONE);
					// The chosen zone's id is saved so the next GetDeviceDetail request sends it
					// as TimeZones.
					AppPrefs.getInstance(DeviceInfo.this).setTimeZone(timeZoneIds.get(timeZoneSpinner.getSelectedItemPosition()));
					Toast.makeText(DeviceInfo.this, R.string.device_info_update_success, 3000).show();
					DeviceInfo.this.findViewById(R.id.broadcast_edit).setBackgroundResource(R.drawable.device_info_edit_broadcast3);
					// Cleared last and only on success, so the next click of the edit button
					// enters edit mode again.
					editing = false;
				} else {
					// On failure editing stays true and the inputs stay open, so the next click of
					// the edit button resends the same update.
					Toast.makeText(DeviceInfo.this, R.string.device_info_update_failed, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.device_info);
		Application application = (Application) getApplication();
		// Login type 0 takes the model from the cached device list by matching the selected device
		// id; other login types read it straight from preferences.
		if (AppPrefs.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject json = Application.getDeviceList().getJSONObject(i);
					// The first entry whose id matches wins; entries that fail to parse are
					// skipped, and with no match deviceModel keeps its default of 0.
					if (AppPrefs.getInstance(this).getDeviceId() == json.getInt("id")) {
						deviceModel = json.getInt("model");
						break;
					}
				} catch (JSONException ignored) {
				}
			}
		} else {
			deviceModel = AppPrefs.getInstance(this).getDeviceModel();
		}
		this.findViewById(R.id.device_info_iccid_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) DeviceInfo.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the ICCID exactly as currently displayed, trimmed, so it is whatever the
				// last load reply put there.
				clip.setText(((TextView) DeviceInfo.this.findViewById(R.id.device_info_iccid)).getText().toString().trim());
				Toast.makeText(DeviceInfo.this, R.string.device_info_copy_success, 3000).show();
			}

		});
		this.findViewById(R.id.device_info_buy_sim).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// simUrl is assigned in onResponse before this button is made visible there.
				Uri uri = Uri.parse(simUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				DeviceInfo.this.startActivity(it);
			}
		});
		// Built before the request is issued; onResponse uses it to map the server's zone id to an
		// index.
		timeZoneIds = Arrays.asList(windowsTimeZones);
		timeZoneSpinner = (Spinner) findViewById(R.id.time_settings);
		// Adapter positions equal timeZoneNames indices, which keeps getSelectedItemPosition
		// usable as an index into timeZoneIds.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timeZoneNames);
		timeZoneSpinner.setAdapter(adapter);
		lbsCheckBox = (CheckBox) this.findViewById(R.id.device_info_opt_lbs);
		wifiCheckBox = (CheckBox) this.findViewById(R.id.device_info_opt_wifi);
		modelLayout = (RelativeLayout) this.findViewById(R.id.device_info_model_layout);
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceInfo.this.finish();
			}
		});
		this.findViewById(R.id.broadcast_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does double duty: outside edit mode it opens the inputs, and inside
				// edit mode it submits them.
				if (!editing) {
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_model)).setVisibility(View.GONE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_phone)).setVisibility(View.GONE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_car_user_name)).setVisibility(View.GONE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_cell_phone)).setVisibility(View.GONE);
					((TextView) DeviceInfo.this.findViewById(R.id.device_info_time_zone)).setVisibility(View.GONE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).setVisibility(View.VISIBLE);
					// The check boxes stay visible in both modes and are only enabled here, unlike
					// the labels and inputs, which swap visibility.
					lbsCheckBox.setEnabled(true);
					wifiCheckBox.setEnabled(true);
					timeZoneSpinner.setVisibility(View.VISIBLE);
					editing = true;
					// The background marks edit mode; the success branch of onResponse
					// restores the read-mode image.
					DeviceInfo.this.findViewById(R.id.broadcast_edit).setBackgroundResource(R.drawable.device_info_edit_broadcast);
				} else {
					// requestCode 1 routes the reply to the update branch of onResponse.
					ApiRequest request = new ApiRequest(DeviceInfo.this, 1, (String) DeviceInfo.this.getResources().getText(R.string.activity_device_info_processing), "UpdateDevice");
					// Each value is taken from the edit fields and trimmed, the same form the
					// success branch copies back into the labels.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("DeviceID", AppPrefs.getInstance(DeviceInfo.this).getDeviceId());
					params.put("DeviceName", ((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).getText().toString().trim());
					params.put("PhoneNumbe", ((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).getText().toString().trim());
					params.put("CarUserName", ((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).getText().toString().trim());
					params.put("CellPhone", ((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).getText().toString().trim());
					// The flags are sent as the strings "1" and "0", the same form the load reply
					// is parsed from.
					params.put("IsLBS", lbsCheckBox.isChecked() ? "1" : "0");
					params.put("IsWifi", wifiCheckBox.isChecked() ? "1" : "0");
					// This activity receives the reply through onResponse.
					request.setResponseListener(DeviceInfo.this);
					request.execute(params);
				}
			}
		});
		((EditText) DeviceInfo.this.findViewById(R.id.device_info_name)).setVisibility(View.GONE);
		((EditText) DeviceInfo.this.findViewById(R.id.device_info_phone_edit)).setVisibility(View.GONE);
		((EditText) DeviceInfo.this.findViewById(R.id.device_info_car_user_name_edit)).setVisibility(View.GONE);
		((EditText) DeviceInfo.this.findViewById(R.id.device_info_cell_phone_edit)).setVisibility(View.GONE);
		// The screen starts in read mode: inputs hidden, boxes locked, spinner hidden, and editing
		// false by default.
		lbsCheckBox.setEnabled(false);
		wifiCheckBox.setEnabled(false);
		timeZoneSpinner.setVisibility(View.GONE);
		// For models 150 and 152 the model row is hidden; a model left at 0 keeps the row shown.
		if (deviceModel == 150 || deviceModel == 152) {
			modelLayout.setVisibility(View.GONE);
		}
		// requestCode 0 routes the reply to the load branch of onResponse.
		ApiRequest request = new ApiRequest(this, 0, (String) this.getResources().getText(R.string.activity_device_info_processing), "GetDeviceDetail");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		// This sends the zone id saved by the last successful update; the reply's timeZone is then
		// matched against timeZoneIds.
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.execute(params);
	}
}
