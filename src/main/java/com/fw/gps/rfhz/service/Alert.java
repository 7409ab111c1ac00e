/*
 * A foreground service that polls the server every 10 seconds while the user is logged in, and
 * posts notifications for new alarms and new voice messages. onCreate builds a thread that sends a
 * message to pollHandler every 10 s. onStartCommand creates the notification channels, goes
 * foreground and starts that thread. Each tick issues GetNewWarn and GetVoiceImgNewAlter.
 * onResponse routes replies by request id: alarm entries become notifications, new voice entries
 * call showNotification, state 3001 triggers login, and a failed login ends the process.
 * lastWarnId and voiceId carry the last ids seen from one poll into the next.
 */
package com.fw.gps.rfhz.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fw.gps.rfhz.R;
import com.fw.gps.rfhz.activity.Main;
import com.fw.gps.rfhz.activity.VoiceComm;
import com.fw.gps.util.Application;

import java.util.Calendar;
import java.util.HashMap;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(26)
public class Alert extends Service implements ApiRequest.ResponseListener {

	/**
	 * Last alarm id from a GetNewWarn reply; sent back as LastID and also used to derive the voice
	 * notification's request code.
	 */
	private int lastWarnId;
	/**
	 * ID of the last element of the most recent non-empty voice reply, sent back as VoiceId.
	 */
	private int voiceId;
	/**
	 * DeviceId of the last voice entry; showNotification uses it for the title lookup and the
	 * intent extra.
	 */
	int deviceId;
	private NotificationManager notificationManager;	
	private Thread pollThread = null;
	/**
	 * These three ids are how onResponse tells the replies apart, so they must stay distinct.
	 */
	private final int requestTypeAlert = 0;
	private final int requestTypeVoice = 1;
	private static int loginRequestCode = 100;

	/**
	 * Incremented for every alarm and used as that alarm's PendingIntent request code, so
	 * FLAG_UPDATE_CURRENT does not overwrite an earlier alarm's intent.
	 */
	private int notificationCounter;

	/**
	 * The first voice reply only primes voiceId and deviceId, so messages that already exist at
	 * start-up raise no alert.
	 */
	private boolean firstPoll = true;

	/**
	 * showNotification and onResponse build the other three ids by appending "_Sound" and then
	 * "_Vibration" to this one. The four strings must stay in that exact form, or setChannelId
	 * will name a channel that was never created.
	 */
	private String defaultChannelId = "Notification";
	private String soundChannelId = "Notification_Sound";
	private String vibrationChannelId = "Notification_Vibration";
	private String soundVibrationChannelId = "Notification_Sound_Vibration";

	private void requestNewWarn() {
		ApiRequest request = new ApiRequest(this, requestTypeAlert, false,
				"GetNewWarn");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Login type 0 sends the user id and any other type sends the device id; TypeID tells the
		// server which one it is.
		if (AppPrefs.getInstance(Alert.this).getLoginType() == 0) {
			params.put("ID", AppPrefs.getInstance(Alert.this).getUserId());
		} else {
			params.put("ID", AppPrefs.getInstance(this).getDeviceId());

		}
		params.put("TypeID", AppPrefs.getInstance(this).getLoginType());
		params.put("LastID", lastWarnId);
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(Alert.this);
		request.execute(params);
	}

	private void requestVoiceImages() {
		ApiRequest request = new ApiRequest(this, requestTypeVoice, false,
				"GetVoiceImgNewAlter");
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (AppPrefs.getInstance(Alert.this).getLoginType() == 0) {
			params.put("ID", AppPrefs.getInstance(Alert.this).getUserId());
		} else {
			params.put("ID", AppPrefs.getInstance(this).getDeviceId());

		}
		params.put("TypeID", AppPrefs.getInstance(Alert.this).getLoginType());
		params.put("VoiceId", voiceId);
		// Always sent as 0.
		params.put("ImgID", 0);
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		request.setResponseListener(Alert.this);
		request.execute(params);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The thread is only built here; it is started from onStartCommand or onStart. A second
		// start throws IllegalThreadStateException, which both callers catch, so repeated start
		// commands never create a second poller.
		pollThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						// Work is passed to pollHandler so the requests run on the service's main
						// thread and not on this sleeping thread.
						pollHandler.sendEmptyMessage(0);

						// The 10 s poll interval; the interrupt sent from onDestroy wakes this
						// sleep and ends the loop through the catch.
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// From Android O on, notification channels must be created
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Four channels cover the combinations of the sound and vibration settings.
			// setSound(null, null) silences a channel; the sound channels keep the default sound.
			NotificationChannel defaultNotificationChannel = new NotificationChannel(
					defaultChannelId, defaultChannelId,
					NotificationManager.IMPORTANCE_DEFAULT);
			defaultNotificationChannel.enableLights(false);
			defaultNotificationChannel.setShowBadge(false);
			defaultNotificationChannel.enableVibration(false);
			defaultNotificationChannel.setSound(null, null);
			if (notificationManager != null) {
				notificationManager
						.createNotificationChannel(defaultNotificationChannel);
			}
			NotificationChannel soundNotificationChannel = new NotificationChannel(
					soundChannelId, soundChannelId,
					NotificationManager.IMPORTANCE_DEFAULT);
			soundNotificationChannel.enableLights(false);
			soundNotificationChannel.setShowBadge(false);
			soundNotificationChannel.enableVibration(false);
			if (notificationManager != null) {
				notificationManager
						.createNotificationChannel(soundNotificationChannel);

			}
			NotificationChannel vibrationNotificationChannel = new NotificationChannel(
					vibrationChannelId, vibrationChannelId,
					NotificationManager.IMPORTANCE_DEFAULT);
			vibrationNotificationChannel.enableLights(false);
			vibrationNotificationChannel.setShowBadge(false);
			vibrationNotificationChannel.enableVibration(true);
			vibrationNotificationChannel.setSound(null, null);
			if (notificationManager != null) {
				notificationManager
						.createNotificationChannel(vibrationNotificationChannel);
			}
			NotificationChannel soundVibrationNotificationChannel = new NotificationChannel(
					soundVibrationChannelId, soundVibrationChannelId,
					NotificationManager.IMPORTANCE_DEFAULT);
			soundVibrationNotificationChannel.enableLights(false);
			soundVibrationNotificationChannel.setShowBadge(false);
			soundVibrationNotificationChannel.enableVibration(true);
			if (notificationManager != null) {
				notificationManager
						.createNotificationChannel(soundVibrationNotificationChannel);
			}

		}
		// FLAG_IMMUTABLE exists from API 23, so it is only added there.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Main.class),
				Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			notification = new Notification.Builder(this)
					.setChannelId(defaultChannelId).setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis()).build();
		} else {
			notification = new Notification.Builder(this)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis())
			.build();
		}
		// Only affects devices below O; on O and later the default channel already disables
		// vibration.
		notification.defaults = Notification.DEFAULT_VIBRATE;
		// Uses notification id 1, the same id that alarm and voice notifications post with, so
		// each alert replaces the content of this ongoing notification.
		startForeground(1, notification);
		if (pollThread != null) {
			try {
				pollThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private Handler pollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// While logged out, the thread keeps ticking but no request is sent.
				if (!AppPrefs.getInstance(Alert.this).isLoggedIn()) {
					return;

				}
				requestNewWarn();
				requestVoiceImages();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private void login() {
		Calendar cal = Calendar.getInstance();
		// Offset in milliseconds, including daylight saving. For UTC+5:30 it is 19800000, which is
		// 330 minutes, so hours = 5 and minutes = 30, giving "5:30". For UTC-3:30 it is -210
		// minutes, so hours = -3 and minutes = -30; abs turns this into "-3:30".
		int offset = cal.get(java.util.Calendar.ZONE_OFFSET)

				+ cal.get(java.util.Calendar.DST_OFFSET);

		int hours = offset / (60 * 1000) / 60; 

		int minutes = offset / (60 * 1000) % 60;
		ApiRequest request = new ApiRequest(this, loginRequestCode, false,
				"Login");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Name", AppPrefs.getInstance(this).getSavedName());
		params.put("Pass", AppPrefs.getInstance(this).getSavedPassword());
		params.put("LoginType", AppPrefs.getInstance(this).getLoginType());
		params.put("GMT", hours + ":" + String.format("%02d", Math.abs(minutes)));
		params.put("LoginAPP", Application.loginApp);
		request.setResponseListener(this);
		request.execute(params);
	}


	private void showNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(this);
		Notification notification;
		builder.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String notificationChannelId = defaultChannelId;
			// With both settings on this builds "Notification_Sound_Vibration"; with neither it
			// stays on the silent default channel.
			if (AppPrefs.getInstance(Alert.this).isSoundEnabled()) {
				notificationChannelId += "_Sound";

			}
			if (AppPrefs.getInstance(Alert.this).isVibrationEnabled()) {
				notificationChannelId += "_Vibration";

			}



			builder.setChannelId(notificationChannelId);


		}

		Intent resultIntent = new Intent();
		Application app = (Application) this.getApplication();
		String warnTitle="";
	    // For login type 0 the title is the name of the entry in the cached device list whose id
	    // matches deviceId, and stays empty if none matches. Other types use the saved device name
	    // and add no deviceId extra.
	    if (AppPrefs.getInstance(Alert.this).getLoginType() == 0) {
		resultIntent.setClass(this, VoiceComm.class);
		resultIntent.putExtra("deviceId", deviceId);

		for (int i = 0; i < Application.getDeviceList().length(); i++) {
			try {
				JSONObject obj = Application.getDeviceList().getJSONObject(i);
				if (deviceId == obj.getInt("id")) {
					warnTitle = obj.getString("name");
					resultIntent.putExtra("deviceName",
							warnTitle);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    }else{
	    	resultIntent.setClass(this, VoiceComm.class);
	    	warnTitle =AppPrefs.getInstance(Alert.this).getDeviceName();
	    }

		int id;
		// Request code derived from lastWarnId, so each new alarm id gives the voice intent its
		// own slot.
		id = 100000 + lastWarnId;
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
				resultIntent,
				Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE
						: PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(warnTitle);
		builder.setContentText(app.getCurrentContext().getResources().getString(R.string.voice_post_alarm));
if(Build.VERSION.SDK_INT>=21){
	builder.setFullScreenIntent(pendingIntent, false);
}
		// getNotification is the older name for build.
		notification = builder.getNotification();
// From API 26 the channel supplies sound and vibration; below that the same settings are applied
// as notification defaults.
if(Build.VERSION.SDK_INT<26){
	if (AppPrefs.getInstance(Alert.this).isVibrationEnabled()) {
		notification.defaults |= Notification.DEFAULT_VIBRATE;

	}
	if (AppPrefs.getInstance(Alert.this).isSoundEnabled()) {
		notification.defaults |= Notification.DEFAULT_SOUND;

	}
}
		notificationManager.notify(1, notification);

	}


	@Override
	public void onResponse(String url, int requestId, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			if (requestId == requestTypeAlert) {

				int state = json.getInt("state");

				// State 0 carries a new alarm, and 3001 means the session must be renewed. Any
				// other state may still carry an id that moves lastWarnId forward without an
				// alert.
				if (state == 0) {
					lastWarnId = json.getInt("id");
					NotificationManager notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);

					Notification.Builder builder = new Notification.Builder(this);
					Notification notification;
					builder.setSmallIcon(R.drawable.icon)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						String notificationChannelId = defaultChannelId;
						if (AppPrefs.getInstance(Alert.this).isSoundEnabled()) {
							notificationChannelId += "_Sound";

						}
						if (AppPrefs.getInstance(Alert.this).isVibrationEnabled()) {
							notificationChannelId += "_Vibration";

						}



						builder.setChannelId(notificationChannelId);


					}

					Intent resultIntent = new Intent();
					Application app = (Application) this.getApplication();
					String warnTitle="";
					if (AppPrefs.getInstance(Alert.this).getLoginType() == 0) {
						resultIntent.setClass(this, com.fw.gps.rfhz.activity.Message.class);
						resultIntent.putExtra("deviceId", json.getInt("deviceID"));

						// The reply's deviceName is used only if its deviceID is in the cached
						// device list; otherwise the title is just warnTxt.
						for (int i = 0; i < Application.getDeviceList().length(); i++) {
							try {
								JSONObject obj = Application.getDeviceList().getJSONObject(i);
								if (json.getInt("deviceID") == obj.getInt("id")) {
									warnTitle = json.getString("deviceName");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						warnTitle=AppPrefs.getInstance(Alert.this).getDeviceName();
						resultIntent.setClass(this, com.fw.gps.rfhz.activity.Message.class);
					}
					notificationCounter++;
					int id;
					id = notificationCounter;

					PendingIntent pendingIntent = PendingIntent.getActivity(
							this, id, resultIntent,
							Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE
									: PendingIntent.FLAG_UPDATE_CURRENT);

					builder.setContentIntent(pendingIntent);
					builder.setContentTitle(warnTitle+json.getString("warnTxt"));
					builder.setContentText(json.getString("warnTime"));
					if(Build.VERSION.SDK_INT>=21){
						builder.setFullScreenIntent(pendingIntent, false);
					}
					notification = builder.getNotification();
					if(Build.VERSION.SDK_INT<26){
						if (AppPrefs.getInstance(Alert.this).isVibrationEnabled()) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;

						}
						if (AppPrefs.getInstance(Alert.this).isSoundEnabled()) {
							notification.defaults |= Notification.DEFAULT_SOUND;

						}
					}
					// Posted under id 1, so it replaces the previous alarm and the foreground
					// notification instead of stacking.
					notificationManager.notify(1, notification);

				} else if (state == 3001) {
					// Login is retried only when a non-empty token is stored; otherwise 3001 is
					// ignored and the next poll fails the same way.
					if (AppPrefs.getInstance(this).getLoginToken()!=null) {
						if (AppPrefs.getInstance(this).getLoginToken().length() > 0) {
							login();
						}
					}
				} else {
					try {
						if (json.has("id")) {
							lastWarnId = json.getInt("id");
						}
					} catch (JSONException e) {
						// an unreadable id keeps the last one
					}
				}
			} else if (requestId == requestTypeVoice) {
				int state = json.getInt("state");

				if (state == 0) {
					JSONArray array = json.getJSONArray("arr");

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// voiceId and deviceId both end up from the last element. An empty array
						// leaves them unchanged and raises no alert.
						if (i == array.length() - 1) {
							voiceId = obj.getInt("ID");
						}
						deviceId=obj.getInt("DeviceId");
					}
					// The first successful voice reply is swallowed; later non-empty replies alert
					// unless the device matches the stored voice device id.
					if(firstPoll){
						firstPoll=false;
					}else if(array.length()>0){
							if (deviceId != AppPrefs.getInstance(this).getVoiceDeviceId()) {
								showNotification();
							}
					}
				}
			} else if (requestId == loginRequestCode) {
				// On success only key2018 is refreshed, taken from userInfo for login type 0 and
				// from deviceInfo otherwise. If it is missing it is set to "".
				if (json.getInt("state") == 0) {

					if (AppPrefs.getInstance(this).getLoginType() == 0) {
						try {
							JSONObject userInfo = new JSONObject(
									json.getString("userInfo"));
							if (userInfo.has("key2018")) {
								AppPrefs.getInstance(this).setKey2018(userInfo.getString("key2018"));
							} else {
								AppPrefs.getInstance(this).setKey2018("");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONObject deviceInfo = new JSONObject(
									json.getString("deviceInfo"));
							if (deviceInfo.has("key2018")) {
								AppPrefs.getInstance(this).setKey2018(deviceInfo.getString("key2018"));
							} else {
								AppPrefs.getInstance(this).setKey2018("");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// 使用pid来杀掉当前进程来达到彻底退出软件的目的
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		   NotificationManager   notificationManager = (NotificationManager) this  
				   .getSystemService(Context.NOTIFICATION_SERVICE);
		   // Removes every notification this app posted, including alarms the user has not opened.
		   notificationManager.cancelAll();
		if (pollThread != null) {
			
			// Ends the poll loop; the thread then exits through its InterruptedException catch.
			pollThread.interrupt();
		}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// Same start attempt as onStartCommand; the exception from a thread that is already
			// running is swallowed.
			pollThread.start();
		} catch (Exception e) {

		}

	}
}
