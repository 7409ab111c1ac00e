/*
 * Edits a device's sedentary reminder: an on/off toggle and an interval in minutes, plus, for
 * models 239 and 244, a work-time range. Fields are prefilled from the intent extras "SEDENTARY"
 * ("state,interval") and "SEDENTARYWORKTIME" ("HH-mm,HH-mm"). Each submit sends SendCommandByAPP
 * through ApiRequest, and onResponse takes the returned command id, shows a progress dialog, arms
 * a 50-second timeout and polls GetResponse through sendHandler. The handlers share
 * progressDialog, timeoutTimer, commandId and retryCount. A confirmed result sets result code 2
 * and closes the screen.
 */
package com.fw.gps.rfhz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.fw.gps.rfhz.R;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fw.gps.util.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import common.AppPrefs;
import common.ApiRequest;
import common.ApiRequest.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 久坐提醒
 * 
 *
 */
@SuppressLint("SimpleDateFormat") public class SedentaryReminder extends Activity implements OnClickListener, ResponseListener
{
	private Button submitButton;
	/**
	 * These view arrays hold three slots, but onCreate fills only index 0.
	 */
	private ToggleButton[] toggles = new ToggleButton[3];
	private TextView[] intervalViews = new TextView[3];
	private TextView[] onLabels = new TextView[3];
	private TextView[] offLabels = new TextView[3];
	/**
	 * Holds "1" or "0" for each toggle; states[0] becomes the first field of the SEDENTARY
	 * parameter.
	 */
	private String[] states = { "0", "1" };
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Shared by all four time fields: it holds the time parsed from the tapped field and then the
	 * time picked in the dialog.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	
	/**
	 * Found by matching the stored device id in Application's list (login type 0) or read from
	 * AppPrefs; it picks the interval range, decides whether the work-time section shows, and is
	 * sent as "Model".
	 */
	private int model;

	EditText workStartHour;
	EditText workStartMinute;
	EditText workEndHour;
	EditText workEndMinute;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
			{
				finish();
				break;
			}
			case R.id.btn_submit:
			{
				submitInterval();
				break;
			}
			case R.id.btn_work_submit:{
				submitWorkTime();
				break;
			}
			case R.id.txt_interval0:
			{
				// For models 239 and 244 the options are "10" to "59", and the preselected index
				// is the current value minus 10, floored at 0 (e.g. "25" gives index 15); other
				// models get "0" to "59" with the value itself as index. Non-numeric text makes
				// parseInt throw.
				ArrayList<String> options = new ArrayList<String>();
				int selectedIndex=0;
				// 型号239、244的间隔从10分钟开始
				if(model==239||model==244){
					if (intervalViews[0].getText().length() > 0)
					{
						selectedIndex = Integer.parseInt(intervalViews[0].getText().toString().trim()) - 10;
					}
					if(selectedIndex<0){
						selectedIndex=0;
					}
				
					for (int i = 10; i < 60; i++)
					{
						options.add(String.valueOf(i));
					}
				}else{
					if (intervalViews[0].getText().length() > 0)
					{
						selectedIndex = Integer.parseInt(intervalViews[0].getText().toString().trim());
					}
					for (int i = 0; i < 60; i++)
					{
						options.add(String.valueOf(i));
					}
				}
				
				
				
				
				OptionsPickerView picker = new OptionsPickerBuilder(this, 
						new OnOptionsSelectListener() {
					
					@Override
					public void onOptionsSelect(int options1, int option2, int options3, View v) {
						//返回的分别是三个级别的选中位置
						String tx=options.get(options1);
						// Pads the choice to two digits, so "5" shows as "05".
						if(tx.length()==1){
							tx="0"+tx;
						}
						intervalViews[0].setText(tx);
					}
				}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener()
				{
					
					@Override
					public void onOptionsSelectChanged(int options1, int option2, int options3) {
						
					}
				}).setSubmitText(getResources().getString(R.string.title_sedentary_reminder)).setCancelText(getResources().getString(R.string.done)).setTitleText("")
				.setLabels(getResources().getString(R.string.del), "", "")
				.isCenterLabel(false).setCyclic(false, false, false).setSelectOptions(selectedIndex, 0, 0)
				.setOutSideCancelable(false).isDialog(true).isRestoreItem(true).build();
				picker.setPicker(options);
				picker.show();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Counts GetResponse polls for the current command; onResponse resets it to 1 for each new
	 * command id.
	 */
	private int retryCount;
	private ProgressDialog progressDialog;
	Timer timeoutTimer;
	/**
	 * The id returned by SendCommandByAPP; each GetResponse poll asks about this command.
	 */
	private int commandId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_work_alarm);
		Application application = (Application) getApplication();
		// In the login-type-0 branch an entry that fails to parse is skipped and the search goes
		// on; if no id matches, model stays 0.
		if (AppPrefs.getInstance(SedentaryReminder.this).getLoginType() == 0)
		{
			for (int i = 0; i < Application.getDeviceList().length(); i++)
			{
				try
				{
					JSONObject obj = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(SedentaryReminder.this).getDeviceId() == obj
							.getInt("id"))
					{
						model = obj.getInt("model");
						break;
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		else
		{
			model = AppPrefs.getInstance(SedentaryReminder.this).getDeviceModel();
		}
		submitButton = (Button) findViewById(R.id.btn_submit);

		intervalViews[0] = (TextView) findViewById(R.id.txt_interval0);
		intervalViews[0].setOnClickListener(this);
		onLabels[0] = (TextView) findViewById(R.id.btn_on0);
		offLabels[0] = (TextView) findViewById(R.id.btn_off0);

		workStartHour = (EditText) findViewById(R.id.txt_work_start_hour);
		workStartMinute = (EditText) findViewById(R.id.txt_work_start_minute);
		workEndHour = (EditText) findViewById(R.id.txt_work_end_hour);
		workEndMinute = (EditText) findViewById(R.id.txt_work_end_minute);

		OnClickListener timeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final EditText editText = (EditText) v;
				// All four fields share this listener. The chosen hour ("HH") or minute ("mm") is
				// written back into whichever field was tapped. Text that does not parse falls
				// back to 00:00.
				final SimpleDateFormat fieldFormat = new SimpleDateFormat(
						v == workStartHour || v == workEndHour ? "HH" : "mm");
				try
				{
					Date time = fieldFormat.parse(editText.getText()
							.toString());
					calendar.setTime(time);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					Date defaultDate = new Date();
					defaultDate.setHours(0);
					defaultDate.setMinutes(0);
					defaultDate.setSeconds(0);
					calendar.setTime(defaultDate);
				}

				new TimePickerDialog(SedentaryReminder.this,
						new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute)
					{
						view.clearFocus();
						calendar.set(Calendar.HOUR_OF_DAY, view
								.getCurrentHour().intValue());
						calendar.set(Calendar.MINUTE, view.getCurrentMinute()
								.intValue());
						// Formats with the tapped field's own pattern, so picking 08:30 writes
						// "08" into an hour field and "30" into a minute field.
						editText.setText(fieldFormat.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), true).show();
			}
		};

		// The fields cannot take focus or show a cursor, so they cannot be typed into; the time
		// picker opened on click is the only way to change them.
		workStartHour.setCursorVisible(false);
		workStartHour.setFocusable(false);
		workStartHour.setFocusableInTouchMode(false);
		workStartMinute.setCursorVisible(false);
		workStartMinute.setFocusable(false);
		workStartMinute.setFocusableInTouchMode(false);
		workEndHour.setCursorVisible(false);
		workEndHour.setFocusable(false);
		workEndHour.setFocusableInTouchMode(false);
		workEndMinute.setCursorVisible(false);
		workEndMinute.setFocusable(false);
		workEndMinute.setFocusableInTouchMode(false);

		workStartHour.setOnClickListener(timeClickListener);
		workStartMinute.setOnClickListener(timeClickListener);
		workEndHour.setOnClickListener(timeClickListener);
		workEndMinute.setOnClickListener(timeClickListener);

		toggles[0] = (ToggleButton) findViewById(R.id.btn_toggle0);
		submitButton.setOnClickListener(this);
		findViewById(R.id.btn_work_submit).setOnClickListener(this);

		// 显示工作时间设置
		if (model == 239 || model == 244)
		{
			findViewById(R.id.linear_work_time).setVisibility(View.VISIBLE);
		}

		// If the intent has no extras, getExtras() returns null and the next call throws; the
		// catch below swallows it, so nothing is prefilled.
		try
		{
			if (!TextUtils.isEmpty(getIntent().getExtras()
					.getString("SEDENTARY")))
			{
				String value = getIntent().getExtras().getString("SEDENTARY");
				// E.g. "1,30" turns the toggle on with interval "30"; a value with fewer than two
				// parts leaves the defaults.
				String[] arr = value.split(",");
				if (arr.length > 1)
				{
					intervalViews[0].setText(arr[1]);
					if ("1".equals(arr[0]))
					{
						toggles[0].setChecked(true);
						onLabels[0].setVisibility(View.VISIBLE);
						offLabels[0].setVisibility(View.INVISIBLE);
						states[0] = "1";
					}
					else
					{
						toggles[0].setChecked(false);
						onLabels[0].setVisibility(View.INVISIBLE);
						offLabels[0].setVisibility(View.VISIBLE);
						states[0] = "0";
					}
				}
			}
			if (!TextUtils.isEmpty(getIntent().getExtras()
					.getString("SEDENTARYWORKTIME")))
			{
				String[] arr = getIntent().getExtras()
						.getString("SEDENTARYWORKTIME").split(",");
				// E.g. "08-30,17-00": each half longer than three characters is split on "-" into
				// hour and minute; shorter halves leave their fields blank.
				if (arr.length == 2)
				{
					if (arr[0].length() > 3)
					{
						String[] workTime = arr[0].split("-");
						workStartHour.setText(workTime[0]);
						workStartMinute.setText(workTime[1]);
					}
					if (arr[1].length() > 3)
					{
						String[] workTime = arr[1].split("-");
						workEndHour.setText(workTime[0]);
						workEndMinute.setText(workTime[1]);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Bound after the prefill, which already set the labels and states by hand, so the toggle
		// only has to track later user changes.
		bindToggleListener(0);
	}

	/**
	 * E.g. "30" is sent as "30"; "75", "00" or "abc" fall back to "60"; the parameter then reads
	 * like "1,30".
	 */
	private void submitInterval()
	{
		String value = intervalViews[0].getText().toString().trim();
		if (value.length() == 0)
		{
			Toast.makeText(this, R.string.staytimetips, Toast.LENGTH_LONG).show();
			return;
		}
		// 间隔不在1~60之间时按60分钟处理
		String interval = "60";
		// A single character is zero-padded without a range check, so "0" is sent as "00" and "7"
		// as "07".
		if (value.length() == 1)
		{
			interval = "0" + value;
		}
		else
		{
			try
			{
				if (Integer.parseInt(value) > 0
						&& Integer.parseInt(value) <= 60)
				{
					interval = value;
				}
			}
			catch (Exception e)
			{}
		}
		sendCommand("SEDENTARY", states[0] + "," + interval, 1);
	}

	// 工作时间段
	private void submitWorkTime()
	{
		// Each hour and minute pair must be both filled or both empty; a valid entry is sent as
		// "08-30,17-00", and two empty pairs are sent as "-,-".
		if ((workStartHour.getText().toString().length() > 0 && workStartMinute
				.getText().toString().length() == 0)
				|| (workStartHour.getText().toString().length() == 0 && workStartMinute
						.getText().toString().length() > 0))
		{
			Toast.makeText(this, R.string.staytimetips, Toast.LENGTH_LONG).show();
			return;
		}
		if ((workEndHour.getText().toString().length() > 0 && workEndMinute
				.getText().toString().length() == 0)
				|| (workEndHour.getText().toString().length() == 0 && workEndMinute
						.getText().toString().length() > 0))
		{
			Toast.makeText(this, R.string.staytimetips, Toast.LENGTH_LONG).show();
			return;
		}
		sendCommand("SEDENTARYWORKTIME", workStartHour.getText().toString()
				+ "-" + workStartMinute.getText().toString() + ","
				+ workEndHour.getText().toString() + "-"
				+ workEndMinute.getText().toString(), 1);
	}

	/**
	 * Each message builds and shows a new non-cancelable spinner dialog; the handler runs on the
	 * main thread because it is created there as a field.
	 */
	private Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				SedentaryReminder.this.progressDialog = new ProgressDialog(
						SedentaryReminder.this);
				SedentaryReminder.this.progressDialog.setMessage(getResources()
						.getString(R.string.is_under_setting));
				SedentaryReminder.this.progressDialog.setCancelable(false);
				SedentaryReminder.this.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				SedentaryReminder.this.progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Nulling the dialog after dismissing it is how the timeout task knows a result was already
	 * handled.
	 */
	private Handler dismissHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				if (SedentaryReminder.this.progressDialog != null)
				{
					SedentaryReminder.this.progressDialog.dismiss();
					SedentaryReminder.this.progressDialog = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends one GetResponse poll for commandId with the stored time zone; its answer comes back to
	 * onResponse as request 2.
	 */
	private Handler sendHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				ApiRequest getResultRequest = new ApiRequest(
						SedentaryReminder.this, 2, false, "GetResponse");
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("CommandID", commandId);
				args.put("TimeZones", AppPrefs.getInstance(SedentaryReminder.this)
						.getTimeZone());
				getResultRequest.setResponseListener(SedentaryReminder.this);
				getResultRequest.execute(args);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * what 1 means success: toast, cancel the timeout, set result code 2 and finish. Any other
	 * value reports failure and cancels the timeout, but the screen stays open.
	 */
	private Handler resultHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				dismissHandler.sendEmptyMessage(0);
				if (msg.what == 1)
				{
					Toast.makeText(SedentaryReminder.this,
							R.string.set_already_finished, Toast.LENGTH_LONG).show();
					if (timeoutTimer != null)
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					Intent intent = new Intent();
					setResult(2, intent);
					finish();
				}
				else
				{
					Toast.makeText(SedentaryReminder.this,
							R.string.set_is_failed, Toast.LENGTH_LONG).show();
					if (timeoutTimer != null)
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	/**
	 * The requestCode argument is passed back to onResponse and selects its branch: 1 for the send
	 * reply, 2 for polling. SN is sent empty, and the device is identified by DeviceID.
	 */
	private void sendCommand(String commandType, String parameter, int requestCode)
	{
		ApiRequest sendRequest = new ApiRequest(this, requestCode, true,
				"SendCommandByAPP");
		HashMap<String, Object> deviceUrlArgs = new HashMap<String, Object>();
		deviceUrlArgs.put("SN", "");
		deviceUrlArgs.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		deviceUrlArgs.put("CommandType", commandType);
		deviceUrlArgs.put("Model", model);
		deviceUrlArgs.put("Paramter", parameter);
		sendRequest.setResponseListener(this);
		sendRequest.execute(deviceUrlArgs);
	}

	@Override
	public void onResponse(String method, int requestCode, String result)
	{
		// For request 1, "-1" to "-5" are error codes. Any other result is parsed as the command id,
		// which shows the progress dialog, arms a 50-second timeout and starts polling
		// GetResponse.
		if (requestCode == 1)
		{
			Log.e("print", "------result----" + result);
			if (result.equals("-1"))
			{
				Toast.makeText(this, R.string.customer_had_no_device, Toast.LENGTH_LONG).show();
			}
			else if (result.equals("-2"))
			{
				Toast.makeText(this, R.string.device_not_online, Toast.LENGTH_LONG).show();
			}
			else if (result.equals("-3"))
			{
				Toast.makeText(this, R.string.exception_in_the_server, Toast.LENGTH_LONG)
						.show();
			}
			else if (result.equals("-4"))
			{
				Toast.makeText(this, R.string.device_was_offime, Toast.LENGTH_LONG).show();
			}
			else if (result.equals("-5"))
			{
				Toast.makeText(this, R.string.device_type_error, Toast.LENGTH_LONG).show();
			}
			else
			{
				progressHandler.sendEmptyMessage(0);
				// Cancels any earlier timer so only one timeout is pending per command.
				if (timeoutTimer != null)
				{
					timeoutTimer.cancel();
					timeoutTimer.purge();
				}
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// The Timer thread has no Looper of its own, so the Toast is shown from
						// the main thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// The failure toast fires only if the dialog is still up; once
								// resultHandler or an error branch has dismissed it, the timeout
								// stays silent.
								if (SedentaryReminder.this.progressDialog != null)
								{
									Toast.makeText(SedentaryReminder.this,
											R.string.set_is_failed, Toast.LENGTH_LONG).show();
									dismissHandler.sendEmptyMessage(0);
								}
								timeoutTimer = null;
							}
						});
					}
				}, 50 * 1000);
				// Starting at 1 with the limit of 3 allows at most three polls: e.g. the first at
				// once, then 5 s and 10 s later; after the third unanswered poll resultHandler
				// reports failure.
				this.retryCount = 1;
				this.commandId = Integer.parseInt(result);
				// The poll reads commandId, which is set just before the message is posted.
				sendHandler.sendEmptyMessage(0);
			}
		}
		else if (requestCode == 2)
		{
			try
			{
				// For request 2, state 0 with isResponse 0 means the device has not answered yet. The
				// code then waits 5 seconds and polls again while retryCount is below 3; otherwise
				// it reports failure. Any nonzero isResponse counts as success, and 2002 shows the
				// login message.
				JSONObject obj = new JSONObject(result);
				int ret = obj.getInt("state");
				if (ret == 0)
				{
					int isOk = obj.getInt("isResponse");
					if (isOk == 0)
					{
						if (this.retryCount < 3)
						{
							this.retryCount++;
							sendHandler.sendEmptyMessageDelayed(0, 5L * 1000L);
						}
						else
						{
							resultHandler.sendEmptyMessage(0);
						}
					}
					else
					{
						resultHandler.sendEmptyMessage(1);
					}
				}
				else if (ret == 2002)
				{
					// Errors cancel the timeout and dismiss the dialog straight away, so the
					// timeout task does not report a second failure.
					if (timeoutTimer != null)
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.operationafterlogin, Toast.LENGTH_LONG).show();
				}
				else
				{
					if (timeoutTimer != null)
					{
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.interface_exception, Toast.LENGTH_LONG)
							.show();
				}
			}
			catch (JSONException e)
			{
				// A reply that is not valid JSON dismisses nothing; the dialog stays until the
				// 50-second timeout clears it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the on/off labels and states[index] in step with the toggle at the same index in the
	 * parallel arrays.
	 */
	private void bindToggleListener(final int index)
	{
		toggles[index]
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					onLabels[index].setVisibility(View.VISIBLE);
					offLabels[index].setVisibility(View.INVISIBLE);
					states[index] = "1";
				}
				else
				{
					onLabels[index].setVisibility(View.INVISIBLE);
					offLabels[index].setVisibility(View.VISIBLE);
					states[index] = "0";
				}
			}
		});
	}
}
