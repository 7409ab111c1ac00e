/*
 * Shows the health features available for the current device, sends a chosen setting to the device
 * through the server, and waits for the device's reply. onCreate works out the device model and
 * serial, builds itemIds from them, binds ItemAdapter and fetches the stored settings. A tapped
 * row either opens another screen or starts a command through sendCommand, and results from the
 * Clock and SedentaryReminder screens also become commands. onResponse branches on the request
 * flag: 0 stores settings, 1 receives a command id and starts polling, and 2 handles each poll
 * result. The polling loop shares commandId, retryCount, timer and progressDialog between
 * onResponse, the handlers and the timer task.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every ApiRequest result through onResponse, where the flag given at request time picks
 * the branch.
 */
public class Healthy extends Activity implements ApiRequest.ResponseListener {
	private ListView listView;
	/**
	 * Label string resource ids of the rows, in display order; the ids double as keys for both the
	 * icons and the click dispatch.
	 */
	private List<Integer> itemIds;
	private Map<Integer, Integer> iconMap;
	private ItemAdapter adapter;
	/**
	 * Device model number; it stays 0 if the device is not found, which gives the default row set.
	 */
	private int model;
	private String drinkRemind, sedentaryWorkTime, sedentary, commandType, sn;
	/**
	 * Each starts as an empty string and is overwritten only by a non-empty server value, so the
	 * joined clock extra is ",," when none is set.
	 */
	private String takePills1 = "", takePills2 = "", takePills3 = "";
	/**
	 * retryCount counts GetResponse polls for the current command; commandId is the id the server
	 * returned for it.
	 */
	private int retryCount, commandId;
	private final int pollRequestCode = 2;
	/**
	 * Fallback deadline for the whole wait; a cancelled Timer cannot schedule again, so a new one
	 * is built for each command.
	 */
	Timer timer;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Non-null only while a command wait is showing, which the timeout task uses to tell whether
	 * the wait has already ended.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Built on the main thread with the default constructor, so messages are handled there; each
	 * message creates and shows a fresh spinner.
	 */
	private Handler progressShowHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Healthy.this);
				progressDialog.setMessage(getResources().getString(R.string.waiting));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Nulls the field after dismissing it, so a later timeout or a repeated dismiss message does
	 * nothing.
	 */
	private Handler progressDismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Each message sends one GetResponse poll for commandId; its result comes back as flag 2
	 * (pollRequestCode).
	 */
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				ApiRequest api = new ApiRequest(Healthy.this, pollRequestCode, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppPrefs.getInstance(Healthy.this).getTimeZone());
				api.setResponseListener(Healthy.this);
				api.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Asks for confirmation before sending GETTEMP, which has no parameter; the type 1 routes the
	 * reply to the flag 1 branch.
	 */
	private void showTempDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.temp);
		dialogBuilder.setMessage(R.string.temp_confirm);
		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendCommand("GETTEMP", "", 1);
			}
		});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Must run before the adapter draws rows; every id that onCreate can add has an entry here, so
	 * recycled rows always get their image replaced.
	 */
	private void initIconMap() {
		iconMap = new HashMap<Integer, Integer>();
		iconMap.put(R.string.sports_data, R.drawable.ic_data_sheet);
		iconMap.put(R.string.pedometer, R.drawable.ic_step_count);
		iconMap.put(R.string.alarm_clock, R.drawable.ic_alarm_clock);
		iconMap.put(R.string.temp, R.drawable.ic_temp);
		iconMap.put(R.string.blood_pressure, R.drawable.ic_blood_pressure_normal);
		iconMap.put(R.string.sedentary, R.drawable.ic_sedentary);
		iconMap.put(R.string.blood_oxygen, R.drawable.ic_op);
	}

	/**
	 * Flag 0 makes onResponse parse the reply as device settings; showProgress is true only for
	 * the first load.
	 */
	private void requestDeviceSetInfo(boolean showProgress) {
		ApiRequest api = new ApiRequest(this, 0, showProgress, "GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		api.setResponseListener(this);
		api.execute(params);
	}

	/**
	 * The type becomes the response flag, and callers pass 1 so the reply reaches the command id
	 * branch; commandType gets the same value for every command sent here.
	 */
	private void sendCommand(String command, String value, int type) {
		commandType = "UpdateDeviceTimeZone";
		ApiRequest api = new ApiRequest(this, type, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		params.put("CommandType", command);
		params.put("Model", 0);
		params.put("Paramter", value);
		api.setResponseListener(this);
		api.execute(params);
	}

	/**
	 * Dispatches on the resource id at the position rather than the position itself, because the
	 * row order differs by model.
	 */
	private void openItem(int position) {
		if (itemIds.get(position).equals(R.string.sports_data)) {
			Intent intent = new Intent();
			intent.setClass(Healthy.this, DataSheet.class);
			startActivity(intent);
		} else if (itemIds.get(position).equals(R.string.pedometer)) {
			Intent intent = new Intent();
			intent.setClass(Healthy.this, StepNewSetting.class);
			startActivity(intent);
		} else if (itemIds.get(position).equals(R.string.temp)) {
			showTempDialog();
		} else if (itemIds.get(position).equals(R.string.alarm_clock)) {
			Intent intent = new Intent(this, Clock.class);
			intent.putExtra("type", 2);
			// These models take three pill times, joined with commas; a comma inside a value was
			// changed to '-' on load, so for example "a,b" and "c" give "a-b,c,".
			if (model == 204 || model == 216 || model == 234 || model == 213 || model == 214 || model == 217 || model == 233 || model == 240
					|| model == 220 || model == 236 || model == 239 || model == 244 || model == 226 || model == 237 || model == 221 || model == 224) {
				intent.putExtra("clock", takePills1 + "," + takePills2 + "," + takePills3);
			} else {
				intent.putExtra("clock", drinkRemind);
			}

			// Request code 2 is shared with the sedentary screen, and onActivityResult handles
			// both alike.
			startActivityForResult(intent, 2);
		} else if (itemIds.get(position).equals(R.string.blood_pressure)) {
			startActivity(new Intent(this, MeasuingBodyTemperature.class));
		} else if (itemIds.get(position).equals(R.string.sedentary)) {
			Intent i = new Intent(Healthy.this, SedentaryReminder.class);
			i.putExtra("SEDENTARY", sedentary);
			i.putExtra("SEDENTARYWORKTIME", sedentaryWorkTime);
			startActivityForResult(i, 2);
		} else if (itemIds.get(position).equals(R.string.blood_oxygen)) {
			startActivity(new Intent(this, BloodOxygen.class));
		}

	}

	@Override
	public void onResponse(String url, int flag, String response) {
		// Flag 0: settings load. A state of 0 is success; fields missing from the reply keep their
		// previous values.
		if (flag == 0) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					if (jsonObject.has("TAKEPILLS1") && jsonObject.getString("TAKEPILLS1").length() > 0)
						takePills1 = jsonObject.getString("TAKEPILLS1").replace(',', '-');
					if (jsonObject.has("TAKEPILLS2") && jsonObject.getString("TAKEPILLS2").length() > 0)
						takePills2 = jsonObject.getString("TAKEPILLS2").replace(',', '-');
					if (jsonObject.has("TAKEPILLS3") && jsonObject.getString("TAKEPILLS3").length() > 0)
						takePills3 = jsonObject.getString("TAKEPILLS3").replace(',', '-');
					// Unlike the pill fields, these are overwritten whenever the key is present,
					// even with an empty value.
					if (jsonObject.has("drinkremind"))
						drinkRemind = jsonObject.getString("drinkremind");
					if (jsonObject.has("SEDENTARY"))
						sedentary = jsonObject.getString("SEDENTARY");
					if (jsonObject.has("SEDENTARYWORKTIME"))
						sedentaryWorkTime = jsonObject.getString("SEDENTARYWORKTIME");
				} else if (state == 2002) {
					Toast.makeText(this, R.string.token, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flag == 1) {
			// Flag 1: the reply is a plain string, either a negative error code or the new command
			// id.
			if (response.equals("-1")) {
				Toast.makeText(this, R.string.device_not_exist, Toast.LENGTH_LONG).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, R.string.device_online, Toast.LENGTH_LONG).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, R.string.command_unknow, Toast.LENGTH_LONG).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, R.string.paramater_incorrect, Toast.LENGTH_LONG).show();
			} else if (response.equals("-5")) {
				Toast.makeText(this, R.string.busy_retry, Toast.LENGTH_LONG).show();
			} else {
				// Shows the spinner, replaces any running deadline, and starts polling immediately
				// with retryCount set to 1.
				progressShowHandler.sendEmptyMessage(0);
				if (timer != null) {
					// cancel stops the old timer thread and drops its pending task, so an earlier
					// deadline cannot end the new wait.
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				// give up waiting for the device after 50 seconds
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// This runs on the timer thread, so the Toast is shown on the main thread.
						// The dialog is closed through the handler.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs only if the wait is still open; if a poll already ended it,
								// the dialog is null and nothing is shown.
								if (progressDialog != null) {
									if (commandType.equals("PIC")) {
										Toast.makeText(Healthy.this, R.string.busy_retry, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(Healthy.this, R.string.time_out, Toast.LENGTH_LONG).show();
									}
									progressDismissHandler.sendEmptyMessage(0);
								}
								timer = null;
							}
						});
					}
				}, 50 * 1000);
				retryCount = 1;
				// parseInt reads the id from the raw reply string; any response that is not one of
				// the error codes is handled as an id.
				commandId = Integer.parseInt(response);
				requestHandler.sendEmptyMessage(0);
			}
		} else if (flag == 2) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					if (jsonObject.getInt("isResponse") == 0) { // 设备未响应
						// With retryCount starting at 1, polls go out at about 0, 5 and 10
						// seconds; the third unanswered poll shows the timeout message without
						// waiting for the 50-second timer.
						if (retryCount < 3) {
							retryCount++;
							requestHandler.sendEmptyMessageDelayed(0, 5 * 1000);
						} else {
							if (commandType.equals("PIC")) {
								Toast.makeText(Healthy.this, R.string.busy_retry, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(Healthy.this, R.string.time_out, Toast.LENGTH_LONG).show();
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							progressDismissHandler.sendEmptyMessage(0);
						}
					} else { // 设备已响应
						Toast.makeText(this, R.string.update_device_info, Toast.LENGTH_LONG).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						progressDismissHandler.sendEmptyMessage(0);
						// Reloads settings without a spinner, so screens opened later receive the
						// values the device accepted.
						requestDeviceSetInfo(false);
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					progressDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.token, Toast.LENGTH_LONG).show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					progressDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When RESULT_OK is returned, the returned "data" string is sent as DRINKREMIND; on any
		// other result the listed models reload their settings instead.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				sendCommand("DRINKREMIND", data.getStringExtra("data"), 1);
			} else {
				if (model == 204 || model == 213 || model == 214 || model == 216 || model == 234 || model == 217 || model == 233 || model == 240
						|| model == 219 || model == 220 || model == 236 || model == 239 || model == 244 || model == 226 || model == 237 || model == 221
						|| model == 222 || model == 223 || model == 224) {
					requestDeviceSetInfo(false);
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stockgrid);
		Application application = (Application) getApplication();

		// Login type 0 looks the device up by id in the shared device list; any other login type
		// reads the model and serial saved in preferences.
		if (AppPrefs.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject json = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(this).getDeviceId() == json.getInt("id")) {
						model = json.getInt("model");
						sn = json.getString("sn");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppPrefs.getInstance(this).getDeviceModel();
			sn = AppPrefs.getInstance(this).getDeviceSn();
		}

		// Example: model 217 starts with sports data, pedometer and alarm clock, gains sedentary,
		// then loses sports data below, giving pedometer, alarm clock, sedentary.
		itemIds = new LinkedList<Integer>();
		if (model == 154 || model == 156 || model == 159 || model == 201 || model == 202 || model == 211)
			itemIds.add(R.string.pedometer);
		else if (model == 226 || model == 237) {
			itemIds.add(R.string.pedometer);
			itemIds.add(R.string.alarm_clock);

		} else {
			itemIds.add(R.string.sports_data);
			itemIds.add(R.string.pedometer);
			itemIds.add(R.string.alarm_clock);

		}
		if (model == 217 || model == 233 || model == 240 || model == 239 || model == 244)
			itemIds.add(R.string.sedentary);

		if (model == 217 || model == 233 || model == 240 || model == 227 || model == 230 || model == 215 || model == 232 || model == 238 || model == 212
				|| model == 231 || model == 243 || model == 245 || model == 246 || model == 213 || model == 218 || model == 242 || model == 221 || model == 222
				|| model == 223)
			for (int i = 0; i < itemIds.size(); i++) {
				if (itemIds.get(i).equals(R.string.sports_data))
					itemIds.remove(itemIds.get(i));
			}
		if (model == 212 || model == 231 || model == 243 || model == 245 || model == 246 || model == 215 || model == 232 || model == 238 || model == 227 || model == 230 || model == 213 || model == 218 || model == 242 || model == 219 || model == 221 || model == 222 || model == 223)
			for (int i = 0; i < itemIds.size(); i++) {
				if (itemIds.get(i).equals(R.string.alarm_clock))
					itemIds.remove(itemIds.get(i));
			}
		// Example: model 215 drops both sports data and alarm clock above, and shows pedometer
		// plus temp only when sn is set and does not start with "21043".
		if (model == 215) {
			if (sn != null && sn.indexOf("21043") != 0) {
				itemIds.add(R.string.temp);
			}
		}
		if (model == 220 || model == 224 || model == 236 || model == 239 || model == 244)
			itemIds.add(R.string.blood_pressure);

		if (model == 220 || model == 216 || model == 234) {
			// && binds tighter than ||, so model 234 always gets blood oxygen and a null sn is
			// never dereferenced.
			if (sn != null && sn.indexOf("97050") == 0 || model == 234)
				itemIds.add(R.string.blood_oxygen);
			else if (sn != null && sn.indexOf("21043") == 0) {
				itemIds.add(R.string.blood_oxygen);
			}
		}
		// These models are disjoint from the block above, so blood oxygen is never added twice.
		if (model == 236 || model == 239 || model == 244)
			itemIds.add(R.string.blood_oxygen);

		initIconMap();
		listView = (ListView) findViewById(R.id.stockgrid);
		adapter = new ItemAdapter(this);
		listView.setAdapter(adapter);
		// A cache colour hint of 0 is transparent.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItem(position);
			}

		});

		findViewById(R.id.generation).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.health);

		// First settings load, with a spinner because nothing has been fetched yet.
		requestDeviceSetInfo(true);
	}

	/**
	 * Rows are drawn straight from the activity's itemIds and iconMap, so both must be filled
	 * before setAdapter.
	 */
	private class ItemAdapter extends BaseAdapter {
		private Context context;

		public ItemAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return itemIds.size();
		}

		public Object getItem(int position) {
			// The position itself stands in for the item, because clicks look the id up in itemIds
			// by position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// Inflates with the parent but without attaching, and otherwise reuses the recycled
			// row, whose text and icon are then overwritten.
			if (convertView == null)
				layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.healthy_item, parent, false);
			else
				layout = (RelativeLayout) convertView;
			TextView title = (TextView) layout.findViewById(R.id.tv_name);
			// The stored value is a string resource id, so the setText(int) overload loads the
			// label text.
			title.setText(itemIds.get(position));
			ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			if (iconMap.containsKey(itemIds.get(position)))
				imageView.setImageResource(iconMap.get(itemIds.get(position)));
			return layout;
		}

	}

}
