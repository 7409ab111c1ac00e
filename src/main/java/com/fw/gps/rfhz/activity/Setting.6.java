package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fw.gps.rfhz.service.Alert;
import com.fw.gps.util.Application;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one device's settings. onResponse is driven by the state code of each reply: 0 loads
 * the settings, 1 is a command submission, 2 is a poll for the device's answer, 3 is a time zone
 * update, and 10 is a command answered at once.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {
	private SettingAdapter adapter;
	Timer timer;

	private String bmdValue;

	private int commandCode1;
	private int commandCode2;

	private Handler dismissProgressHandler;
	private Handler pollHandler;
	private Handler commandHandler;
	private String commandType;
	private Map<Integer, Integer> indexMap;

	private int pendingSetting;
	private int commandId;

	private int fonMode;
	private int extension;
	private int hornOn;
	private int currentDnd;
	private int savedLsnIndex;
	private int savedLedIndex;
	private int smsFlag;
	private int answerMode = 0;
	private int defaultRetryCount = 30;
	private int appLockWindow;
	private int defaultSize = 1;

	private String defaultTimeZone;
	private String timeZone = AppPrefs.getInstance(this).getTimeZone();

	private String spof;
	private int fallbackModel;
	private String autoHsw;
	private String deviceInfoText;
	private String fallDown;
	private String defaultAlarm = "00,00,1,0,0,1111111";
	private String defaultAlarmBackupValue = "00,00,0,0,0,1111111";

	private String centerPhone;
	private String centerPhone2;

	private String savedSosNumber1;
	private String savedSosNumber2;
	private String language;
	private String dhbId;

	private String clockHour = "";
	private String clockMinute = "";
	private String clockWeek = "";

	private String lastResponse;
	private int sampleRate = 1;
	private String clockValue;
	private String clockValueBackup;
	private String deviceLabel;

	private String pendingNumber;
	private String defaultNote = "";
	private String savedMode = "";
	private String mode = "";
	private String dhbs;
	private String defaultText = "";
	private String lag;
	private String lzCode;

	private String deviceCode;

	private int deviceType;

	private ProgressDialog progressDialog;

	private final int requestType;

	AlertDialog.Builder dialogBuilder;
	/**
	 * Asks for confirmation before sending GPRS. The 10 passed here is the same code the state ==
	 * 10 branch of onResponse handles.
	 */
	private void showGprsDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(2131427458)).setMessage(2131427830).setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
			}
		}).setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {

				sendCommand("GPRS", "", 10);
			}
		});
		dialogBuilder.create();
		this.dialogBuilder.show();
	}

	@Override
	public void onResponse(String type, int state, String response) {
		// The state parameter is reused for the server's own state. Any nonzero inner state
		// returns before a single field changes.
		if(state == 0){
			try {
				JSONObject objData = new JSONObject(response);
				state = objData.getInt("state");
				if(state!=0){
					return;
				}
				
				// An empty bmd keeps the previous value. The sos, dhb and centerPhone keys below
				// have no length check, so an empty string does overwrite.
				if(objData.has("bmd") && objData.getString("bmd").length()>0){
					bmdValue = objData.getString("bmd");
				}
				if(objData.has("sos1")) {
					savedSosNumber1 = objData.getString("sos1");
				}
				if(objData.has("sos2")) {
					savedSosNumber2 = objData.getString("sos2");
				}
				if(objData.has("sos3")) {
					language = objData.getString("sos3");
				}
				if(objData.has("dhb")) {
					dhbId = objData.getString("dhb");
				}
				if(objData.has("centerPhone")) {
					centerPhone = objData.getString("centerPhone");
				}
				if(objData.has("centerPhone2")) {
					centerPhone2 = objData.getString("centerPhone2");
				}
				if(objData.has("TAKEPILLS1") && objData.getString("TAKEPILLS1").length() > 0) {
					// Commas become dashes, so "08,30" is stored as "08-30".
					clockHour = objData.getString("TAKEPILLS1").replace(',', '-');
				}
				if(objData.has("TAKEPILLS2") && objData.getString("TAKEPILLS2").length() > 0) {
					clockMinute = objData.getString("TAKEPILLS2").replace(',', '-');
				}
				if(objData.has("TAKEPILLS3") && objData.getString("TAKEPILLS3").length() > 0) {
					clockWeek = objData.getString("TAKEPILLS3").replace(',', '-');
				}
				// Parse failures are ignored on purpose. The field keeps its earlier value, for
				// example defaultRetryCount stays at 30.
				if(objData.has("uploadTime") && objData.getString("uploadTime").length() > 0) {
					try {
						defaultRetryCount = Integer.parseInt(objData.getString("uploadTime"));
					} catch (Exception e) {
					}
				}
				if(objData.has("lsn") && objData.getString("lsn").length() > 0) {
					try {
						savedLsnIndex = Integer.parseInt(objData.getString("lsn"));
					} catch (Exception e) {
					}
				}
				if(objData.has("led") && objData.getString("led").length() > 0) {
					try {
						savedLedIndex = Integer.parseInt(objData.getString("led"));
					} catch (Exception e) {
					}
				}
				// getInt throws JSONException on a non-numeric value. That exception is caught
				// only outside this whole block, so every key read after it is skipped. The same
				// applies to SOSSMS, SMSONOFF, horn, DON, NON and APPLOCKWI.
				if(objData.has("remove") && !TextUtils.isEmpty(objData.getString("remove"))) {
					defaultSize = objData.getInt("remove");
				}
				if(objData.has("timeZone")) {
					timeZone = objData.getString("timeZone");
				}
				if(objData.has("ans") && objData.getString("ans").length() > 0) {
					try {
						answerMode = Integer.parseInt(objData.getString("ans"));
					} catch (Exception e) {
					}
				}
				if(objData.has("fon") && objData.getString("fon").length() > 0) {
					try {
						fonMode = Integer.parseInt(objData.getString("fon"));
					} catch (Exception e) {
					}
				}
				if(objData.has("dnd") && objData.getString("dnd").length() > 0) {
					try {
						currentDnd = Integer.parseInt(objData.getString("dnd"));
					} catch (Exception e) {
					}
				}
				if(objData.has("ext") && objData.getString("ext").length() > 0) {
					try {
						// ext, von and hon have their own try, so a bad value skips only that one
						// field.
						extension = objData.getInt("ext");
					} catch (Exception e) {
					}
				}
				if(objData.has("remind")) {
					clockValue = objData.getString("remind");
				}
				if(objData.has("drinkremind")) {
					clockValueBackup = objData.getString("drinkremind");
				}
				// spof is read only for the listed device types. For other types it keeps its
				// previous value.
				if((deviceType==154 || deviceType==211 || deviceType==243 || deviceType==245 || deviceType==246
						|| deviceType==232 || deviceType==238 || deviceType==212 || deviceType==231 || deviceType==227
						|| deviceType==230 || deviceType==215 || deviceType==218 || deviceType==242) && objData.has("spof")) {
					spof = objData.getString("spof");
				}
				if(objData.has("lz")) {
					lzCode = objData.getString("lz");
				}
				if(objData.has("PHBXURL")) {
					deviceLabel = objData.getString("PHBXURL");
				}
				// PHBX1..PHBX15 are appended as "-"-separated entries, empty ones included
				for (int i = 1; i < 16; i++) {
					// Keys that are missing or empty still add a bare "-". The entries therefore
					// always keep their positions.
					if(objData.has("PHBX"+i) && objData.getString("PHBX"+i).length() > 0) {
						defaultText += "-" + objData.getString("PHBX"+i);
					}else{
						defaultText += "-";
					}
				}
				if(objData.has("von") && objData.getString("von").length() > 0) {
					try {
						sampleRate = objData.getInt("von");
					} catch (Exception e) {
					}
				}
				if(objData.has("hon") && objData.getString("hon").length() > 0) {
					try {
						hornOn = objData.getInt("hon");
					} catch (Exception e) {
					}
				}
				if(objData.has("PROFILE")) {
					pendingNumber = objData.getString("PROFILE");
				}
				if(objData.has("SCF0")) {
					defaultNote = objData.getString("SCF0");
				}
				if(objData.has("SCF1")) {
					savedMode = objData.getString("SCF1");
				}
				if(objData.has("mod")) {
					mode = objData.getString("mod");
				}
				if(objData.has("LAG")) {
					lag = objData.getString("LAG");
				}
				if (objData.has("SOSSMS") && !TextUtils.isEmpty(objData.getString("SOSSMS"))){
					smsFlag = objData.getInt("SOSSMS");
				}
				// SMSONOFF only applies to certain device types / device codes
				if(objData.has("SMSONOFF") && !TextUtils.isEmpty(objData.getString("SMSONOFF"))) {
					// indexOf(...) == 0 means deviceCode starts with that prefix. SMSONOFF
					// overrides the SOSSMS value read just above for the matched types.
					if ((deviceType == 220 && deviceCode != null && deviceCode.indexOf("7606") == 0)) {
						smsFlag = objData.getInt("SMSONOFF");
					} else if ((deviceType == 216 || deviceType == 217 || deviceType == 220) && deviceCode != null && deviceCode.indexOf("97050") == 0 || (deviceType == 236|| deviceType == 239|| deviceType == 244)) {
						smsFlag = objData.getInt("SMSONOFF");
					} else if ((deviceType == 233|| deviceType == 240|| deviceType == 237|| deviceType == 234|| deviceType == 226)) {
						smsFlag = objData.getInt("SMSONOFF");
					}
				}
				if(objData.has("horn") && !TextUtils.isEmpty(objData.getString("horn"))) {
					fallbackModel = objData.getInt("horn");
				}
				if(objData.has("AUTOHSW")) {
					autoHsw = objData.getString("AUTOHSW");
				}
				if(objData.has("MAINMENUVOICE")) {
					deviceInfoText = objData.getString("MAINMENUVOICE");
				}
				if(objData.has("falldown")) {
					fallDown = objData.getString("falldown");
				}
				if(objData.has("LSSET")) {
					lastResponse = objData.getString("LSSET");
				}
				if(objData.has("DON") && !TextUtils.isEmpty(objData.getString("DON"))){
					commandCode1 = objData.getInt("DON");
				}
				if(objData.has("NON") && !TextUtils.isEmpty(objData.getString("NON"))){
					commandCode2 = objData.getInt("NON");
				}
				if(objData.has("SPOF4GGJ") && objData.getString("SPOF4GGJ").length() > 0) {
					// An empty SPOF4GGJ or SPOF4GKJ keeps the default pattern from the field
					// declaration.
					defaultAlarm = objData.getString("SPOF4GGJ");
				}
				if(objData.has("SPOF4GKJ") && objData.getString("SPOF4GKJ").length() > 0) {
					defaultAlarmBackupValue = objData.getString("SPOF4GKJ");
				}
				if(objData.has("APPLOCKWI") && objData.getString("APPLOCKWI").length() > 0) {
					appLockWindow = objData.getInt("APPLOCKWI");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 1){
			// Negative strings are error codes. Any other value must be a decimal command id,
			// because Integer.parseInt reads it below.
			if (response.equals("-1")) {
				Toast.makeText(this, 2131427525,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, 2131427526,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, 2131427464,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, 2131427463,
						Toast.LENGTH_LONG).show();
			}else if (response.equals("-5")) {
				Toast.makeText(this, 2131427466,
						Toast.LENGTH_LONG).show();
			}else{
				commandHandler.sendEmptyMessage(0);
				// Cancels any earlier timeout, so only one is ever pending.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}

				// Give up waiting for the device's reply after 50 seconds
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Toast.makeText needs a Looper on the calling thread, and a Timer thread
						// has none by itself.
						Looper.prepare();
						// A non-null progressDialog is taken to mean the command is still waiting.
						if (progressDialog != null) {
							if(commandType.equals("PIC")){
								Toast.makeText(Setting.this,
										2131427466, Toast.LENGTH_LONG)
										.show();
							}else{
								Toast.makeText(Setting.this,
										2131427469, Toast.LENGTH_LONG)
										.show();
							}

							dismissProgressHandler.sendEmptyMessage(0);
						}
						// Clearing timer makes the later null checks skip cancelling a timeout
						// that has already fired.
						timer = null;
						Looper.loop();
					}
				}, 50000);

				// Starts the poll count. The state == 2 branch stops re-polling once this reaches
				// 3.
				pendingSetting = 1;
				commandId = Integer.parseInt(response);
				pollHandler.sendEmptyMessage(0);
			}
		}else if(state == 2){
			try {
				JSONObject objData = new JSONObject(response);
				state = objData.getInt("state");
				if(state==0){
					// isResponse 0 means the device has not answered yet. The code waits 5 s
					// before polling again.
					if(objData.getInt("isResponse")==0){
						if(pendingSetting < 3){
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pollHandler.sendEmptyMessage(0);
						}else{
							if(commandType.equals("PIC")){
								Toast.makeText(this, 2131427466, Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(this, 2131427469, Toast.LENGTH_LONG).show();
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							dismissProgressHandler.sendEmptyMessage(0);
						}
					}else{
						// The device answered, so the timeout is cancelled and the settings are
						// reloaded to show the new values.
						Toast.makeText(this, 2131427468, Toast.LENGTH_LONG).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						dismissProgressHandler.sendEmptyMessage(0);
						requestDeviceSetInfo(false);
					}
				}else if(state == 2002){
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, 2131427670, Toast.LENGTH_LONG).show();
				}else{
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, 2131427564, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 3){
			try {
				JSONObject objData = new JSONObject(response);
				// Here state is compared as a string. 2005 puts timeZone back to defaultTimeZone.
				if(objData.getString("state").equals("2005")){
					timeZone = defaultTimeZone;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 10){
			// A factory reset stops the Alert service, exits, and opens Login before killing the
			// process. The return keeps the result toasts below from running.
			if(commandType.equals("FACTORY")){
				stopService(new Intent(this, Alert.class));
				Application.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(Setting.this, Login.class);
				startActivity(intent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			if(response.equals("-1")){
				Toast.makeText(this, 2131427525, Toast.LENGTH_LONG).show();
			}else if(response.equals("-2")){
				Toast.makeText(this, 2131427526, Toast.LENGTH_LONG).show();
			}else if(response.equals("-3")){
				Toast.makeText(this, 2131427464, Toast.LENGTH_LONG).show();
			}else if(response.equals("-4")){
				Toast.makeText(this, 2131427463, Toast.LENGTH_LONG).show();
			}else if(response.equals("-5")){
				Toast.makeText(this, 2131427466, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, 2131427467, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if(resultCode == RESULT_OK){
					// The returned list is kept in dhbs as well as being sent.
					dhbs = data.getStringExtra("dhbs");
					sendCommand(
							"PHB",
							data.getStringExtra("dhbs"),1);
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					sendCommand("REMIND",
							data.getStringExtra("data"),1);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					sendCommand("SPOF4G",
							data.getStringExtra("data"),1);
				}else{
					// When this screen is cancelled, only these device types reload their
					// settings.
					if(deviceType==204 || deviceType == 213 || deviceType == 214 || deviceType == 216 || deviceType == 234 || deviceType == 219 || deviceType == 220
							|| deviceType == 236 || deviceType == 239 || deviceType == 244 || deviceType == 226 || deviceType == 237 || deviceType == 221 || deviceType ==224 ){
						requestDeviceSetInfo(false);
					}
				}
				break;
			case 3:
				if(resultCode == RESULT_OK){
					requestDeviceSetInfo(false);
				}
				break;
		}
	}

}
