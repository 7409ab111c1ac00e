/*
 * Shows a two-row menu for the selected device, with a heart-rate or blood-pressure switch in the
 * first row and a heart-rate range in the second, and sends the chosen setting to the server as a
 * device command. On creation it reads the device model, builds the menu from it and sends two
 * GetDeviceSetInfo queries whose replies fill the range and interval fields. Every ApiRequest
 * reports back through onResponse, which tells replies apart by request code: 0 for range, 1 for
 * send result, 2 for response poll and 100 for interval. After a send is accepted, the returned
 * command id is polled up to three times at five-second gaps, while a progress dialog and a
 * 50-second timer guard the wait.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
 * 心率与血压
 */
public class HeartRateAndBloodPressure extends Activity implements ApiRequest.ResponseListener {
	
	/**
	 * 设备车型
	 */
	private int deviceModel;
	
	/**
	 * 最大心率
	 */
	private int maxHeartRate;
	
	/**
	 * 最小心率
	 */
	private int minHeartRate;
	
	/**
	 * （心率开启）开启间隔
	 */
	private int currentInterval;
	
	/**
	 * 列表项里的图标
	 */
	private Map<Integer, Integer> iconMap;

	/**
	 * 心率与血压列表
	 */
	private ListView listView;

	/**
	 * 菜单项
	 */
	private List<Integer> menuItems;

	/**
	 * 设置心率范围的文本框
	 */
	EditText maxInput;
	
	/**
	 * 设置心率范围的文本框
	 */
	EditText minInput;

	/**
	 * 设置心率范围的对话框
	 */
	AlertDialog.Builder dialogBuilder;

	/**
	 * 设置心率范围的对话框布局
	 */
	LinearLayout dialogLayout;
	
	/**
	 * 待响应的命令ID
	 */
	private int commandId;
	
	/**
	 * 重试次数
	 */
	private int retryCount;
	
	/**
	 * 上一次点击的命令
	 */
	private String commandType;
	
	/**
	 * 待定的间隔：开启间隔
	 */
	private int pendingInterval;
	
	/**
	 * 指令超时
	 */
	Timer timeoutTimer;

	/**
	 * 显示进度
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * 菜单列表的数据适配器
	 */
	private HeartRateAdapter adapter;

	/**
	 * 显示进度对话框
	 */
	private Handler showProgressHandler = new Handler() {
		// Handlers built with the no-argument constructor run on the thread that creates the
		// activity, so posting to them keeps dialog work on the main thread. Each message creates
		// a new dialog and stores it in progressDialog, which the timeout task and the dismiss
		// handler both check.
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(HeartRateAndBloodPressure.this);
				progressDialog.setMessage(HeartRateAndBloodPressure.this.getResources().getString(R.string.requesting));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 关闭进度对话框
	 */
	private Handler dismissProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The null check and the reset make repeated dismiss messages harmless, since a
				// reply and the timeout can both send one. A null value also tells the timeout
				// task that the wait is already over.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 刷新指令的响应状态
	 */
	private Handler sendCommandHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Request code 2 routes the poll result to the code == 2 branch of onResponse.
				// commandId must already hold the id returned by the send, and this handler is
				// only messaged after it has been set.
				ApiRequest request = new ApiRequest(HeartRateAndBloodPressure.this, 2, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppPrefs.getInstance(HeartRateAndBloodPressure.this).getTimeZone());
				request.setResponseListener(HeartRateAndBloodPressure.this);
				request.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heart_rate_and_blood_pressure);

		// 设备车型
		deviceModel = AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceModel();
		Application application = (Application) getApplication();
		if (AppPrefs.getInstance(HeartRateAndBloodPressure.this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject device = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceId() == device.getInt("id")) {
						deviceModel = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			deviceModel = AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceModel();
		}
		Log.e("aaa", "-----model===" + deviceModel);
		// 菜单项-------------begin
		menuItems = new LinkedList<Integer>();
		// Devices with these model numbers get the blood-pressure item in the first row, and all
		// others get the heart-rate item. The range item is always second, so the positions seen
		// by handleMenuClick and the adapter match these ids.
		if (deviceModel == 216 || deviceModel == 234 || deviceModel == 204 || deviceModel == 219 || deviceModel == 220
				|| deviceModel == 236 || deviceModel == 239 || deviceModel == 244 || deviceModel == 224) {
			menuItems.add(R.string.blood_pressure_measurement);
		} else {
			menuItems.add(R.string.heart_rate);
		}
		menuItems.add(R.string.heart_rate_range);
		// 菜单项-------------end

		// 初始化图标列表
		initIconMap();

		listView = (ListView) findViewById(R.id.listview);
		adapter = new HeartRateAdapter(this);
		listView.setAdapter(adapter);
		// A cache colour hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleMenuClick(position);
			}
		});

		// 返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题：心率与血压
		TextView textview = (TextView) findViewById(R.id.title);
		textview.setText(getResources().getString(R.string.heart_rate_and_blood_pressure));

		// Both queries hit GetDeviceSetInfo, but with request codes 0 and 100. onResponse
		// therefore reads the heart-rate limits from one reply and the start interval from the
		// other.
		queryDeviceSetInfo(true);
		queryStartInterval();
	}

	/**
	 * 添加图标列表
	 */
	private void initIconMap() {
		// Blood pressure reuses the heart-rate icon, and the range item shows an arrow. This map
		// must be filled before the adapter draws its first row, because getView reads it.
		iconMap = new HashMap<Integer, Integer>();
		iconMap.put(R.string.heart_rate, R.drawable.icon_heart_rate);
		iconMap.put(R.string.blood_pressure_measurement, R.drawable.icon_heart_rate);
		iconMap.put(R.string.heart_rate_range, R.drawable.icon_arrow);
	}

	/**
	 * 处理菜单项被点击事件
	 * 
	 * @param position
	 */
	private void handleMenuClick(int position) {
		// menuItems holds boxed resource ids, so equals compares their values. Model 204 sends the
		// blood-pressure item to the interval dialog, and other blood-pressure models get the
		// plain confirm dialog.
		if (menuItems.get(position).equals(R.string.blood_pressure_measurement)) {// 血压测量
			if (deviceModel == 204) {
				showIntervalDialog();
			} else {
				showConfirmStartDialog();
			}

		} else if (menuItems.get(position).equals(R.string.heart_rate)) {// 心率
			showIntervalDialog();

		} else if (menuItems.get(position).equals(R.string.heart_rate_range)) {// 心率范围
			showHeartRateRangeDialog();
		}
	}

	/**
	 * 心率范围
	 */
	private void showHeartRateRangeDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		maxInput = new EditText(HeartRateAndBloodPressure.this);
		maxInput.setHint(getResources().getString(R.string.maximum));
		maxInput.setFocusable(true);
		maxInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Prefilled with the limits from the code 0 reply. Both stay 0 until that reply arrives.
		maxInput.setText(String.valueOf(maxHeartRate));
		dialogLayout.addView(maxInput);
		

		minInput = new EditText(HeartRateAndBloodPressure.this);
		minInput.setHint(getResources().getString(R.string.minimum));
		minInput.setFocusable(true);
		minInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		minInput.setText(String.valueOf(minHeartRate));
		dialogLayout.addView(minInput);
		

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.heart_rate_range)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The range is sent as max-min text, so 120 and 60 give "120-60". The
						// trimmed input text goes out as typed, without being parsed here.
						sendCommand("BPHRTSET", maxInput.getText().toString().trim() + "-" + minInput.getText().toString().trim(), 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * 间隔对话框(心率 、血压)
	 */
	private void showIntervalDialog() {
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		// Position 0 means off and position 1 means on. The OK handler reads the position back, so
		// this order matters.
		String[] intervalOptions = new String[] { getResources().getString(R.string.off), getResources().getString(R.string.open) };
		ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalOptions);
		final Spinner spinner = new Spinner(this);
		spinner.setAdapter(intervalAdapter);

		final EditText intervalInput = new EditText(HeartRateAndBloodPressure.this);
		intervalInput.setHint(R.string.five_minutes_to_twelve_hours);
		intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Six digits allow at most 999999 minutes, and 999999 × 60 = 59,999,940 still fits in an
		// int when converted to seconds below.
		intervalInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// currentInterval is held in seconds and shown in minutes, so 1800 shows as 30. Zero means
		// off, and in that case the input stays disabled.
		if (currentInterval != 0) {// 开启
			spinner.setSelection(1);
			intervalInput.setEnabled(true);
			intervalInput.setText(String.valueOf(currentInterval / 60));
		} else {
			spinner.setSelection(0);
			intervalInput.setEnabled(false);
		}

		dialogLayout.addView(spinner);
		dialogLayout.addView(intervalInput);


		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:// 关闭
					intervalInput.setEnabled(false);
					break;
				case 1:// 开启
					intervalInput.setEnabled(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AlertDialog.Builder intervalDialogBuilder = new AlertDialog.Builder(this);
		if (deviceModel == 204) {// 血压
			intervalDialogBuilder.setTitle(R.string.blood_pressure_measurement);
		} else {
			intervalDialogBuilder.setTitle(R.string.heart_rate_mark);
		}

		intervalDialogBuilder.setView(dialogLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 关闭
				if (spinner.getSelectedItemPosition() == 0) {
					// Off sends an interval of 0, which is the spinner position itself.
					pendingInterval = spinner.getSelectedItemPosition();
				// 开启
				} else if (intervalInput.getText().toString().length() > 0) {
					// Minutes become seconds, so 30 gives 1800. The accepted range is 300 to 43200
					// seconds, which is 5 minutes to 12 hours. A value outside it, or an empty
					// input while on, clicks the back button, which finishes the activity without
					// sending anything.
					pendingInterval = Integer.parseInt(intervalInput.getText().toString()) * 60;
					// 支持范围
					if (pendingInterval >= 300 && pendingInterval <= 12 * 60 * 60) {
						
					} else {
						findViewById(R.id.btn_back).performClick();
						return;
					}
				} else {
					findViewById(R.id.btn_back).performClick();
					return;
				}
				// 心率
				sendCommand("HRTSTART", String.valueOf(pendingInterval), 1);
			}
		});

		intervalDialogBuilder.create();
		intervalDialogBuilder.show();
	}

	/**
	 * 发送指令
	 * 
	 * @param commandKey
	 * @param parameter
	 * @param requestCode
	 */
	private void sendCommand(String commandKey, String parameter, int requestCode) {
		// commandType is remembered so the timeout paths can choose between the picture message
		// and the general one. Request code 1 routes the reply to the send-result branch, which
		// expects either a negative error code or the new command id.
		this.commandType = commandKey;
		ApiRequest request = new ApiRequest(HeartRateAndBloodPressure.this, requestCode, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceId());
		params.put("CommandType", commandKey);
		params.put("Model", 0);
		params.put("Paramter", parameter);
		request.setResponseListener(this);
		request.execute(params);
	}

	/**
	 * 查询设备设置信息（心率范围）
	 * 
	 * @param isMain
	 */
	private void queryDeviceSetInfo(boolean isMain) {
		ApiRequest deviceRequest = new ApiRequest(HeartRateAndBloodPressure.this, 0, isMain, "GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceId());
		deviceRequest.setResponseListener(HeartRateAndBloodPressure.this);
		deviceRequest.execute(params);
	}

	/**
	 * （心率）查询设备设置信息中的间隔
	 */
	private void queryStartInterval() {
		// Request code 100 sends this reply to the branch that reads hrtstart into
		// currentInterval.
		ApiRequest request = new ApiRequest(HeartRateAndBloodPressure.this, 100, (String) getResources().getText(R.string.confirm_start_safe_cable), "GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(HeartRateAndBloodPressure.this).getDeviceId());
		request.setResponseListener(HeartRateAndBloodPressure.this);
		request.execute(params);
	}

	/**
	 * 开启心率
	 */
	private void showConfirmStartDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.blood_pressure_measurement)).setMessage(R.string.auto_heart_rate).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// Only these models send HRTSTART with parameter 1, and for any other model OK
				// does nothing. Model 204 never reaches this dialog, because handleMenuClick sends
				// it to the interval dialog.
				if (deviceModel==216 || deviceModel==234 || deviceModel==219 || deviceModel==220 || deviceModel==236 || deviceModel==239 || deviceModel==244 || deviceModel==224) {
					// 心率
					sendCommand("HRTSTART", String.valueOf(1), 1);
				}
			}

		});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * 菜单列表数据适配器
	 * 
	 */
	private class HeartRateAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Rows come straight from menuItems, so the list mirrors the menu built in onCreate. Each
		 * item and item id is simply its position.
		 */
		public HeartRateAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout menuLayout;
			// A recycled row is reused as it is. Its text and icon are set on every call, so a
			// reused row shows the right item, and every id in menuItems has an entry in iconMap.
			if (convertView == null) {
				menuLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.heart_rate_item, parent, false);
			} else {
				menuLayout = (RelativeLayout) convertView;
			}
			TextView textView = (TextView) menuLayout.findViewById(R.id.text_view);
			textView.setText(menuItems.get(position));
			// 显示图标
			ImageView imageView = (ImageView) menuLayout.findViewById(R.id.image_icon);
			if (iconMap.containsKey(menuItems.get(position))) {
				imageView.setImageResource(iconMap.get(menuItems.get(position)));
			}
			return menuLayout;
		}

	}

	/**
	 * 响应回调
	 */
	@Override
	public void onResponse(String tag, int code, String response) {
		// 查询设置信息（心率范围）
		if (code == 0) {
			// Code 0 is the heart-rate range query. State 0 copies maxHRT and minHRT when they are
			// present, 2002 means the session has expired and any other state is shown as a server
			// error. A parse failure is only logged.
			try {
				JSONObject object = new JSONObject(response);
				int state = object.getInt("state");
				if (state == 0) {// 成功
					if (object.has("maxHRT")) {
						maxHeartRate = object.getInt("maxHRT");
					}
					if (object.has("minHRT")) {
						minHeartRate = object.getInt("minHRT");
					}
				} else if (state == 2002) {// session超时
					Toast.makeText(HeartRateAndBloodPressure.this, R.string.session_timeout, Toast.LENGTH_LONG).show();
				} else {// 失败
					Toast.makeText(HeartRateAndBloodPressure.this, R.string.server_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		// 发送指令的返回
		} else if (code == 1) {
			// Replies -1 to -5 are error codes, each with its own message, and -5 also re-reads
			// the range settings. Any other reply is taken as the numeric command id.
			if (response.equals("-1")) {
				Toast.makeText(HeartRateAndBloodPressure.this, R.string.fail_to_send_command, Toast.LENGTH_LONG).show();
			} else if (response.equals("-2")) {
				Toast.makeText(HeartRateAndBloodPressure.this, R.string.not_bind_phone, Toast.LENGTH_LONG).show();
			} else if (response.equals("-3")) {
				Toast.makeText(HeartRateAndBloodPressure.this, R.string.vehicle_no_camera, Toast.LENGTH_LONG).show();
			} else if (response.equals("-4")) {
				Toast.makeText(HeartRateAndBloodPressure.this, R.string.vehicle_is_tw, Toast.LENGTH_LONG).show();
			} else if (response.equals("-5")) {
				Toast.makeText(HeartRateAndBloodPressure.this, R.string.command_already_sent_to_device, Toast.LENGTH_LONG).show();
					queryDeviceSetInfo(false);
			} else {
				// Starts the wait by showing progress and replacing any earlier timer, so only one
				// 50-second timeout runs at a time. It then polls the command state at once, with
				// retryCount set to 1.
				showProgressHandler.sendEmptyMessage(0);
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer.purge();
				}
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new TimerTask() {
					public void run() {
						// The timer thread has no looper of its own, so the Toast is shown on the
						// main thread. A non-null progressDialog means no reply or error has yet
						// closed the wait.
						runOnUiThread(new Runnable() {
							public void run() {
								if (progressDialog != null) {
									if (commandType.equals("PIC")) {
										Toast.makeText(HeartRateAndBloodPressure.this, R.string.take_picture_timeout, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(HeartRateAndBloodPressure.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
									}
									dismissProgressHandler.sendEmptyMessage(0);
								}
								// The reference is cleared on the main thread. The other paths
								// only cancel the timer, and cancelling an already cancelled Timer
								// does nothing, so the next send can cancel it again.
								timeoutTimer = null;
							}
						});
					}
				}, 50000);
				retryCount = 1;
				commandId = Integer.parseInt(response);
				sendCommandHandler.sendEmptyMessage(0);
			}
		// 查询指令的响应状态
		} else if (code == 2) {
			// While the device has not answered, polling repeats every 5 seconds until retryCount
			// reaches 3. The first poll is immediate (count 1), the next comes after 5 s (count 2)
			// and the last after another 5 s (count 3). A third unanswered reply reports a timeout
			// after about 10 seconds plus request time, leaving the 50-second timer as the
			// fallback.
			try {
				JSONObject object = new JSONObject(response);
				int state = object.getInt("state");
				if (state == 0) {
					int isResponse = object.getInt("isResponse");
					if (isResponse == 0) {// 设备尚未响应
							if (retryCount < 3) {
								retryCount++;
								sendCommandHandler.sendEmptyMessageDelayed(0, 5000l);
							} else {
								if (commandType.equals("PIC")) {
									Toast.makeText(HeartRateAndBloodPressure.this, R.string.take_picture_timeout, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(HeartRateAndBloodPressure.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
								}
								if (timeoutTimer != null) {
									timeoutTimer.cancel();
									timeoutTimer.purge();
								}
								dismissProgressHandler.sendEmptyMessage(0);
							}
					} else {// 设备响应
						// When the device answers, the timer and progress dialog are stopped. Both
						// range and interval are then reloaded, so the next dialogs show the new
						// values.
						Toast.makeText(HeartRateAndBloodPressure.this, R.string.command_already_sent_to_device, Toast.LENGTH_LONG).show();
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}

						dismissProgressHandler.sendEmptyMessage(0);

						queryDeviceSetInfo(false);
						queryStartInterval();
					}
				} else if (state == 2002) {// session超时
					// Any non-zero state also ends the wait, so the timer and the dialog are
					// stopped before the message is shown.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(HeartRateAndBloodPressure.this, R.string.session_timeout, Toast.LENGTH_LONG).show();
				} else {
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(HeartRateAndBloodPressure.this, R.string.server_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		// 初始化开启间隔
		} else if (code == 100) {
			// hrtstart is text holding seconds. An empty string leaves currentInterval unchanged,
			// and it starts at 0, which the interval dialog treats as off.
			try {
				JSONObject object = new JSONObject(response);
				int state = object.getInt("state");
				if (state == 0) {// 成功
					if (object.getString("hrtstart").length() > 0) {
						currentInterval = Integer.parseInt(object.getString("hrtstart"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
