/*
 * Shows one tracked device on a map next to the phone's own location, and refreshes it on a
 * 15-second countdown. onResume starts a thread that posts to countdownHandler once a second. When
 * the count reaches zero a GetTracking request goes out; onResponse, keyed by the integer request
 * type, parses the reply into trackInfo and posts to updateHandler, which picks the shown position
 * and updates the marker, address and connecting line. The phone-location and map-status listeners
 * share the mode, location and distance fields with that path. A separate path sends device
 * commands, then polls GetResponse up to three times under a 50-second timeout while a progress
 * dialog is shown.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import model.DeviceInfo;
import common.ApiRequest;
import common.AppPrefs;
import common.DeviceIconUtil;
import common.DimenUtil;
import map.GeoPoint;
import map.MapEventListeners;
import map.MapFragment;
import map.MapMarker;
import map.MapOptions;
import map.MapPolyline;
import map.MarkerStyle;
import geo.GeoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, API-response and marker-click listener. Every ApiRequest built here
 * registers this activity, so every server reply comes back through onResponse and is told apart
 * by the request type number given at construction.
 */
public class DeviceTracking extends Activity implements View.OnClickListener, ApiRequest.ResponseListener, MapMarker.MarkerClickListener{

	/**
	 * Holds the pending 50-second command timeout. A new one replaces any earlier one when a
	 * command is accepted, and it is cancelled when a final reply or failure arrives.
	 */
	Timer timer;
	/**
	 * Id the server returned for the last accepted command, parsed from the type-1 reply;
	 * fetchHandler sends it to GetResponse.
	 */
	private int commandId;
	private ProgressDialog progressDialog;
	private int deviceId=0;
	private PopupWindow popupWindow;//弹出窗口
	private MapFragment mapView=null;//地图view
	/**
	 * Number of GetResponse polls made for the current command. It is reset to 1 on acceptance and
	 * capped so at most three polls go out.
	 */
	private int retryCount;                
	private TextView countdownText;
	/**
	 * countdown holds the seconds left before the next GetTracking poll. Setting it to 1 and
	 * posting one message forces an immediate poll, because the handler fires at zero and then
	 * resets it to this maximum.
	 */
	private int countdownMax=15;//倒计时数
	private int countdown=countdownMax;
	/**
	 * Set in onCreate and on manual refresh. The next updateHandler run opens the info window and
	 * refits or zooms the camera, then clears it.
	 */
	boolean pendingFit=false;//是否调整视野
	/**
	 * Lets the first usable phone fix in mode 0 fit both points once; it is cleared after any fix
	 * handled while resumed.
	 */
	boolean firstFix=false;//是否第一次定位
	private Thread refreshThread=null;//刷新线程
	/**
	 * While false, the location listener still stores the phone position but does no camera, line
	 * or marker work.
	 */
	private boolean resumed;
	/**
	 * The switch button cycles this through 0, 1, 2 and back to 0. Mode 1 keeps the camera on the
	 * phone, mode 2 keeps it on the shown device position, and mode 0 leaves it free apart from
	 * one-time fits.
	 */
	private int mode=0;//0查看轨迹模式 1跟随模式
	MapPolyline trackLine;//轨迹
	private DeviceInfo trackInfo;//设备对象
	private GeoPoint currentLocation;//当前位置
	private GeoPoint deviceLocation;//设备位置
	/**
	 * Either deviceLocation or currentLocation, chosen by the gpsFlag/distance test. The marker,
	 * the address lookup and the line all use it.
	 */
	private GeoPoint displayLocation;//显示位置
	MapMarker marker;//标注点
	private Button modeButton;	//模式按钮	
	private TextView addressText;//地址文本
	/**
	 * Metres from device to phone, written only by updateDistance. It keeps its previous value
	 * (1000 at start) whenever that method returns before computing, and the display tests read it
	 * as is.
	 */
	double distance=1000;//设备位置和当前位置的距离
	/**
	 * Copy of isGPS from the last successful tracking reply. It is used by the display test and
	 * the distance text.
	 */
	int gpsFlag;//gps状态
	/**
	 * Filled in onCreate from the device list or prefs, and left at 0 if no entry matches. It
	 * decides which buttons show and which command variants are sent.
	 */
	int deviceModel;//设备类型
	/**
	 * Request type for UploadLocation; onResponse matches the same number to show the upload
	 * result.
	 */
	private final int uploadCommand=301;//主动定位命令
	/**
	 * Upload interval in seconds as this screen knows it. It is read from uploadTime in the
	 * type-11 reply and preselects the interval dialog's spinner.
	 */
	private int uploadInterval=30;
	/**
	 * Interval picked in the dialog and sent to the device. It is copied into uploadInterval only
	 * after the device confirms.
	 */
	private int pendingInterval=uploadInterval;
	private String lastCommandType;
	LinearLayout layout;
	Spinner spinner;
	AlertDialog.Builder dialogBuilder;//弹出对话框
	/**
	 * 获取设备设置信息
	 */
	private void requestDeviceSetInfo(boolean showProgress) {
		// Request type 11, with no progress dialog when called from onCreate. The reply's
		// uploadTime, when present and non-empty, becomes uploadInterval.
		ApiRequest req=new ApiRequest(this, 11, showProgress, "GetDeviceSetInfo");
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		req.setResponseListener(this);
		req.execute(params);
	}
	/**
	 * 发送CR命令
	 * @param commandType
	 */
	private void sendCommand(int commandType) {
		// Request type 101. Its reply only raises a toast for codes -1 to -4 and is otherwise
		// dropped, so no polling or progress dialog follows. A commandType of 0 sends CR; any
		// other value sends CR2.
		ApiRequest req=new ApiRequest(this, 101, true, "SendCommandByAPP");
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		if (commandType==0) {
			params.put("CommandType", "CR");
		}else {
			params.put("CommandType", "CR2");
		}
		// The model goes out as deviceModel text here, while sendCustomCommand always sends 0.
		params.put("Model", String.valueOf(deviceModel));
		params.put("Paramter", "");
		req.setResponseListener(this);
		req.execute(params);
	}
	/**
	 * 发送自定义命令
	 * @param commandType
	 * @param args
	 * @param requestType
	 */
	private void sendCustomCommand(String commandType,String args,int requestType)
	{
		lastCommandType=commandType;
		// The caller picks the request type. The interval dialog passes 1, which routes the reply
		// into the accept-then-poll path of onResponse.
		ApiRequest req=new ApiRequest(this, requestType, true, "SendCommandByAPP");
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		params.put("CommandType", commandType);
		params.put("Model", 0);
		params.put("Paramter", args);
		req.setResponseListener(this);
		req.execute(params);
	}
	/**
	 * 更新到设备的距离
	 */
	private void updateDistance() {
		// The panel is hidden when either point is missing, or when the phone point has a 0 or -1
		// coordinate. In that case distance is not recomputed.
		if (deviceLocation==null||currentLocation==null||currentLocation.getLatitude()==0||currentLocation.getLongitude()==0||currentLocation.getLatitude()==-1||currentLocation.getLongitude()==-1) {
			findViewById(R.id.panelDistance).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.panelDistance).setVisibility(View.VISIBLE);
			distance=GeoUtil.getDistance(deviceLocation.getLatitude(),deviceLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
			// Beyond 3,000 km the panel is hidden. distance has already been updated, so later
			// display tests still see the new value.
			if (distance>3000*1000) {
				findViewById(R.id.panelDistance).setVisibility(View.GONE);
				return;
			}
			// At 1 km or more the text shows whole kilometres, truncated by the int cast; for
			// example, 2,900 m shows as 2km.
			if(distance<1000)
			{
				// Same test as the display choice in updateHandler. For example, gpsFlag 2 at 300
				// m passes (300 > 200) and shows 300m. gpsFlag 0 at 300 m fails, so the mode is
				// forced back to 0 and the tracking-mode label is shown instead.
				if (gpsFlag==0&&distance>500||gpsFlag==1||gpsFlag==2&&distance>200) {
					((TextView)findViewById(R.id.txtDistance)).setText(getResources().getString(R.string.label_distance_from_me)+" "+(int)distance+"m");
				}
				else {
					// Resetting mode here stops the follow or hold camera behaviour without going
					// through the switch button's handler, so the button image is reset to match.
					mode=0;
					modeButton.setBackgroundResource(R.drawable.movmode_selector);
					((TextView)findViewById(R.id.txtDistance)).setText(R.string.label_in_tracking_mode);
				}
			}else {
				((TextView)findViewById(R.id.txtDistance)).setText(getResources().getString(R.string.label_distance_from_me)+" "+(int)(distance/1000)+"km");
			}
		}
	}
	/**
	 * 显示上传间隔选择对话框
	 */
	 private void showIntervalDialog(final String commandType)
	   {
		  
		   // A new spinner is built on every call. The OK handler maps positions to seconds as
		   // 0→65000, 1→60, 2→600, 3→3600, 4→21600 and 5→43200; the switch below maps the current
		   // uploadInterval back to a position.
		   layout = new LinearLayout(this); 
		   layout.setOrientation(LinearLayout.VERTICAL);
		   String[] items=new String[]{getResources().getString(R.string.label_upload_interval_mode)
				   ,getResources().getString(R.string.label_upload_interval_1min)
				   ,getResources().getString(R.string.label_upload_interval_10min)
				   ,getResources().getString(R.string.label_upload_interval_1hour)
				   ,getResources().getString(R.string.label_upload_interval_6hour)
				   ,getResources().getString(R.string.label_upload_interval_12hour)};
		   ArrayAdapter<String> Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		   spinner = new Spinner(this);
		   spinner.setAdapter(Adapter);
		   // A value of 30, or any value not listed, leaves the spinner's initial selection
		   // untouched.
		   switch (uploadInterval) {
		case 30:
			
			break;
		case 60:
			spinner.setSelection(1);
			break;
		case 600:
			   spinner.setSelection(2);
			break;
		case 3600:
			   spinner.setSelection(3);
			break;
		case 21600:
			   spinner.setSelection(4);
			break;
		case 43200:
			   spinner.setSelection(5);
			break;
		case 65000:
			   spinner.setSelection(0);
		break;
		default:
			break;
		}
		   layout.addView(spinner);
		   dialogBuilder=new AlertDialog.Builder(this);    	  
		   dialogBuilder.setTitle(getString(R.string.label_upload_interval)).setView(layout).setNegativeButton(getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener(){
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				// The chosen position is turned back into seconds. The fallback of 30 is reached
				// only for a position outside 0 to 5.
				pendingInterval=spinner.getSelectedItemPosition();
				switch (pendingInterval) {
				case 0:
					pendingInterval=65000;
					break;
				case 1:
					pendingInterval=60;
					break;
				case 2: 
					pendingInterval=600;
					break;
				case 3:
					pendingInterval=3600;
					break;
				case 4:
					pendingInterval=6*3600;
					break;
				case 5:
					pendingInterval=12*3600;
					break;
				default:
					pendingInterval=30;
					break;
				}
				// Sent with request type 1, so the reply goes through the accept, progress and
				// polling path. uploadInterval changes only when resultHandler sees a device
				// answer.
				sendCustomCommand(commandType,String.valueOf(pendingInterval), 1);
			   }   
	       });
		   dialogBuilder.create();	  
		   dialogBuilder.show();
	   }

	/**
	 * 在地图上显示所有轨迹点
	 */
	private void showTrackPoints() {
		// With both points known the camera fits both. With only one, it centres on that point at
		// zoom 16. With neither, nothing happens.
		if (currentLocation!=null&&displayLocation!=null)
		{
			List<GeoPoint> points=new LinkedList<GeoPoint>();
			points.add(displayLocation);
			points.add(currentLocation);
			mapView.fitBounds(points);
		} else if (displayLocation!=null) {
			MapOptions option=new MapOptions();
			option.setZoom(16);
			option.setTarget(displayLocation);
			mapView.setMapStatus(option);
		} else if(currentLocation!=null)
		{
			MapOptions option=new MapOptions();
			option.setZoom(16);
			option.setTarget(currentLocation);
			mapView.setMapStatus(option);
		}
	}

	/**
	 * Forces an immediate tracking poll with a progress dialog and a fresh fit. With countdown at
	 * 1, the first message lowers it to 0, sends GetTracking and resets it to 15; the second
	 * lowers it to 14. Then a CR command (what 0) goes out for the models listed, and CR2 (what 1)
	 * for all others.
	 */
	private void restartTracking() {
		firstQuery=true;
		pendingFit=true;
		firstAddress=true;
		countdown=1;
		countdownHandler.sendEmptyMessage(0);
		countdownHandler.sendEmptyMessage(0);
		if (deviceModel==150||deviceModel==152||deviceModel==203||deviceModel==204||deviceModel==216||deviceModel==234||deviceModel==219||deviceModel==220||deviceModel==224||deviceModel==236) {
			commandHandler.sendEmptyMessage(0);
		}
		else {
			commandHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Decides whether the next GetTracking shows a progress dialog; requestTracking clears it
	 * after each call.
	 */
	private boolean firstQuery=true;
	private boolean firstAddress=true;
	private void queryAddress(GeoPoint position)
	{
		// Only the first lookup after a reset shows the fetching-address placeholder. Later
		// lookups keep the previous address on screen until the reply arrives.
		if (firstAddress) {
			addressText.setText(AppPrefs.getInstance(this).getDeviceName()+":"+getResources().getString(R.string.label_get_address));
		}
		// Type 200 has no branch of its own in onResponse. It falls into the final else, which
		// writes the address, or hides the label when the reply is empty.
		ApiRequest req=new ApiRequest(this, 200, false, "GetAddressByLatlng");
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("Lat",String.valueOf(position.getOriginalLatitude()));
		params.put("Lng",String.valueOf(position.getOriginalLongitude()));
		params.put("MapType", MapFragment.getMapTypeName());
		params.put("Language",Locale.getDefault().toString());
		req.setResponseListener(this);
		req.execute(params);
		firstAddress=false;
	}
	/**
	 * 获取追踪的信息
	 */
	private void requestTracking() {
		// Request type 0. The reply fills trackInfo and triggers updateHandler. deviceId is the
		// field reloaded in onResume, while the other requests read the id from prefs directly.
		ApiRequest req=new ApiRequest(this, 0, firstQuery, "GetTracking");
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Model", 0);
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment.getMapTypeName());
		params.put("Language",Locale.getDefault().toString());
		req.setResponseListener(this);
		req.execute(params);
		firstQuery=false;
	}

	/**
	 * Draws a two-point line from the shown position to the phone, so when the phone's own
	 * position is shown both ends coincide. Nothing is drawn until both points exist. The polyline
	 * is created once and reused, so updatePolyline moves the same line.
	 */
	public void drawTrackLine() {
		if (displayLocation==null||currentLocation==null) {
			return;
		}
		if (trackLine==null) {
			trackLine=new MapPolyline();
			trackLine.setColor(Color.rgb(0, 255, 51));
			trackLine.setWidth(5);
		}
		List<GeoPoint> points=new ArrayList<GeoPoint>();
		points.add(displayLocation);
		points.add(currentLocation);
		trackLine.setPoints(points);
		mapView.updatePolyline(trackLine);
	}
	@Override
	public void onResponse(String tag,int requestType, String result) {
		try {
			JSONObject json;
			if (requestType==11) {
				try {
					json=new JSONObject(result);
					// A non-numeric uploadTime makes parseInt throw. The empty catch then keeps
					// the previous interval.
					if (json.has("uploadTime")&&json.getString("uploadTime").length()>0) {
						uploadInterval=Integer.parseInt(json.getString("uploadTime"));
					}
				} catch (Exception e) {
				}
			}
			else {
				try {
					if (requestType==0) {
						try {
							json=new JSONObject(result);
							// Only state 0 builds a fresh trackInfo. For other states the previous
							// trackInfo stays, but updateHandler is still posted and redraws with
							// it. A JSON error partway through skips that post.
							if (json.getInt("state")==0) {
								trackInfo=new DeviceInfo();
								trackInfo.id=AppPrefs.getInstance(this).getDeviceId();
								trackInfo.name=AppPrefs.getInstance(this).getDeviceName();
								trackInfo.positionTime=json.getString("positionTime");
								trackInfo.lng=Double.parseDouble(json.getString("lng"));
								trackInfo.lat=Double.parseDouble(json.getString("lat"));
								trackInfo.course=json.getString("course");
								trackInfo.speed=Double.parseDouble(json.getString("speed"));
								trackInfo.isStop=json.getInt("isStop")==1;
								// stm and temp are optional; when absent the fields stay null, and
								// updateHandler then leaves out the stop-time and electricity
								// lines.
								try {
									
									if (json.has("stm")) {
										trackInfo.stopMinutes=json.getString("stm");
									}
								} catch (Exception e) {
								}
								try {
									if (json.has("temp")) {
										trackInfo.temp=json.getString("temp");
									}
								} catch (Exception e) {
								}
								trackInfo.gpsType=json.getInt("isGPS");
								gpsFlag=trackInfo.gpsType;
								trackInfo.statusText="";
								// A status such as "3-abc" is split on the dash: 3 becomes status
								// and "abc" becomes statusText. A status without a dash is read as
								// an int, and statusText stays empty.
								if (json.getString("status").indexOf("-")>=0) {
									String[] sts=json.getString("status").split("-");
									trackInfo.status=Integer.parseInt(sts[0]);
									if (sts.length>1) {
										trackInfo.statusText=sts[1];
									}
								}
								else {
									trackInfo.status=json.getInt("status");
								}
							}
							updateHandler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else if(requestType==1){
						//正在发送命令
						if (result.equals("-1")) {
							// Replies -1 to -5 are error codes; each shows a toast and stops
							// before any dialog or timer. Any other reply is taken as the new
							// command id.
							Toast.makeText(this, R.string.message_parameter_error, 3000).show();
							return;
						}
						if (result.equals("-2")) {
							Toast.makeText(this, R.string.message_parameter_error2, 3000).show();
							return;
						}
						if (result.equals("-3")) {
							Toast.makeText(this, R.string.message_account_not_found, 3000).show();
							return;
						}
						if (result.equals("-4")) {
							Toast.makeText(this, R.string.message_account_not_found1, 3000).show();
							return;
						}
						if (result.equals("-5")) {
							Toast.makeText(this, R.string.message_error_occur, 3000).show();
							return;
						}
						// Accepted: the dialog is shown through its handler. Any earlier timeout
						// is cancelled before a new one is armed, so only one timeout is pending
						// at a time.
						showProgressHandler.sendEmptyMessage(0);
						if (timer!=null) {
							timer.cancel();
							timer.purge();
						}
						timer=new Timer();
						
						// This gives up after 50 s if the device has not answered. It runs on the
						// Timer's own thread, so the Toast is shown from the main thread. The
						// dialog is closed through hideProgressHandler.
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressDialog!=null) {
											Toast.makeText(DeviceTracking.this, R.string.message_again, 3000).show();
											hideProgressHandler.sendEmptyMessage(0);
										}
										timer=null;
									}
								});
							}
						}, 50000 );
						// retryCount starts at 1 and the first poll goes out at once. Replies with
						// isResponse 0 schedule further polls 5 seconds apart while retryCount is
						// below 3. The third unanswered poll therefore ends in resultHandler with
						// what 0.
						retryCount=1;
						commandId=Integer.parseInt(result);
						fetchHandler.sendEmptyMessage(0);
					}
					else if (requestType==2) {
						{
							try {
								json=new JSONObject(result);
								// State 0 means the poll itself succeeded, and isResponse tells
								// whether the device has answered yet. A non-zero isResponse goes
								// straight to the success path.
								int state=json.getInt("state");
								if (state==0) {
									int isResponse=json.getInt("isResponse");
									if (isResponse==0) {
										if (retryCount<3) {
											retryCount++;
											fetchHandler.sendEmptyMessageDelayed(0, 5000);
										}
										else {
											resultHandler.sendEmptyMessage(0);
										}
									}
									else {
										resultHandler.sendEmptyMessage(1);
									}
								}
								else if (state==2002) {
									// Both failure states cancel the timeout and close the dialog
									// themselves, because resultHandler is not involved on these
									// paths.
									if (timer!=null) {
										timer.cancel();
										timer.purge();
									}
									hideProgressHandler.sendEmptyMessage(0);
									Toast.makeText(this, R.string.message_error_device_not_online, 3000).show();
									return;
								}
								else {
									if (timer!=null) {
										timer.cancel();
										timer.purge();
									}
									hideProgressHandler.sendEmptyMessage(0);
									Toast.makeText(this, R.string.message_send_failed, 3000).show();
									return;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else if(requestType==101){
						//正在发送命令
						if (result.equals("-1")) {
							// Type-101 replies only report the parameter and account errors. Every
							// other reply, including a command id, ends in the final return
							// without polling.
							Toast.makeText(this, R.string.message_parameter_error, 3000).show();
							return;
						}
						if (result.equals("-2")) {
							Toast.makeText(this, R.string.message_parameter_error2, 3000).show();
							return;
						}
						if (result.equals("-3")) {
							Toast.makeText(this, R.string.message_account_not_found, 3000).show();
							return;
						}
						if (result.equals("-4")) {
							Toast.makeText(this, R.string.message_account_not_found1, 3000).show();
							return;
						}
						else {
							return;
						}
					}
					else if (requestType==301){
						// Only states 0 and 1002 give feedback; any other state is silent.
						json=new JSONObject(result);
						int state=json.getInt("state");
						if (state==0) {
							Toast.makeText(this, R.string.message_send_successful, 3000).show();
						}
						else if (state==1002) {
							Toast.makeText(this, R.string.message_account_not_found, 3000).show();
						}
					}
					else {
						// Reached for type 200 and any other type not matched above.
						if (result.length()>0) {
							addressText.setVisibility(View.VISIBLE);
							addressText.setText(AppPrefs.getInstance(this).getDeviceName()+":"+result);
						}
						else {
							addressText.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handlers built without a Looper bind to the thread that creates the activity. These handlers
	 * therefore run on the main thread even when refreshThread or a Timer posts to them. Each
	 * message counts down one step; at zero it polls and resets to countdownMax, and the label's
	 * #n is replaced with the remaining count.
	 */
	private Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				countdown--;
				if (countdown<=0) {
					requestTracking();
					countdown=countdownMax;
				}
				countdownText.setText(getResources().getString(R.string.label_refresh_count_down).replace("#n", String.valueOf(countdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Rebuilds everything shown for the device from trackInfo: the chosen point, the marker icon
	 * and snippet, the address lookup, the camera and the line. It runs after each tracking reply
	 * and whenever the location listener switches the chosen point.
	 */
	private Handler updateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (trackInfo==null) {
					return;
				}
				deviceLocation=MapFragment.createPoint(trackInfo.lat, trackInfo.lng);
				updateDistance();
				// && binds tighter than ||. The device position is shown when gpsFlag is 1, when
				// gpsFlag is 0 and it is over 500 m away, or when gpsFlag is 2 and it is over 200
				// m away. Otherwise the phone's own position stands in for it, when the phone has
				// one. The same test appears in updateDistance and in the location listener, and
				// all three must stay identical.
				if (currentLocation==null||gpsFlag==0&&distance>500||gpsFlag==1||gpsFlag==2&&distance>200) {
					displayLocation=deviceLocation;
				}
				else {
					displayLocation=currentLocation;
				}
				// An address request goes out on every run, including the runs triggered by phone
				// location changes.
				queryAddress(displayLocation);
				// The marker is created once, keyed by device id, and updated in place afterwards.
				// Clicks on it come back to onMarkerClick.
				if (marker==null) {
					marker=new MapMarker();
					marker.setId("marker_"+deviceId);
					marker.setStyle(MarkerStyle.DEVICE);
					marker.setOnMarkerClickListener(DeviceTracking.this);
				}			
				marker.setPosition(displayLocation);
				// course is parsed as an int for both the icon and the direction text. A
				// non-integer course throws, and the outer catch then skips the rest of this
				// update.
				marker.setIcon(DeviceIconUtil.getIcon(Integer.parseInt(trackInfo.course), trackInfo.status));
				String detailInfo="";
				// Status codes 0 to 4 map to labels; any other value leaves the detail empty,
				// apart from statusText when present.
				switch (trackInfo.status) {
				case 0:
					detailInfo=DeviceTracking.this.getResources().getString(R.string.label_status_stop);
					break;
				case 1:
					detailInfo=DeviceTracking.this.getResources().getString(R.string.label_status_moving);
					break;
				case 2:
					detailInfo=DeviceTracking.this.getResources().getString(R.string.label_status_alarm);
					break;
				case 3:
					detailInfo=DeviceTracking.this.getResources().getString(R.string.label_status_offline);
					break;
				case 4:
					detailInfo=DeviceTracking.this.getResources().getString(R.string.label_status_expire);
					break;
				default:
					break;
				}
				if (trackInfo.statusText!=null&&trackInfo.statusText.length()>0) {
					detailInfo+="\n"+trackInfo.statusText;
				}
				String gps="";
				// gpsType 1 picks label_satellite_lock_failed unless the locale country is CN or
				// TW, which get label_No_satellite_lock. Types not listed give an empty string.
				switch (trackInfo.gpsType) {
				case 5:
					gps=DeviceTracking.this.getResources().getString(R.string.label_gps_wifi2);
					break;
				case 4:
					gps=DeviceTracking.this.getResources().getString(R.string.label_location_wifi);
					break;
				case 2:
					gps=DeviceTracking.this.getResources().getString(R.string.label_connected_satellite);
					break;
				case 1:
					if (!getResources().getConfiguration().locale.getCountry().equals("CN")&&!getResources().getConfiguration().locale.getCountry().equals("TW")) {
						gps=DeviceTracking.this.getResources().getString(R.string.label_satellite_lock_failed);
					}
					else {
						gps=DeviceTracking.this.getResources().getString(R.string.label_No_satellite_lock);
					}
					break;
				case 0:
					gps=DeviceTracking.this.getResources().getString(R.string.label_no_satellite_lock);
					break;

				default:
					break;
				}
				// The snippet puts name, GPS state and status on the first line, then position
				// time, then speed and direction.
				String markerInfo=trackInfo.name+" "+gps+" "+detailInfo+"\n"
						+trackInfo.positionTime+"\n"
						+DeviceTracking.this.getResources().getString(R.string.label_speed)+":"+trackInfo.speed+"Km/h  "
						+DeviceTracking.this.getResources().getString(R.string.label_direction)+":"+DeviceTracking.this.getResources().getString(DeviceIconUtil.getDirectionResId(Integer.parseInt(trackInfo.course)));
				if (trackInfo.temp!=null&&trackInfo.temp.length()>0) {
					markerInfo+="\n"+DeviceTracking.this.getResources().getString(R.string.label_electriciy)+":"+trackInfo.temp;
				}
				if (trackInfo.isStop&&trackInfo.stopMinutes!=null&&trackInfo.stopMinutes.length()>0) {
					// stopMinutes is a count of minutes, split into days, hours and minutes. For
					// example, 1530 gives day=1, h=(1530-1440)/60=1 and m=1530-1440-60=30, shown
					// as 1 day 1 hour 30 minutes. Hours are printed when h>0 or day>0, so 1440
					// shows 1 day 0 hours 0 minutes.
					int day=Integer.parseInt(trackInfo.stopMinutes)/1440;
					int h=Integer.parseInt(trackInfo.stopMinutes);
					h=h-1440*day;
					h=h/60;
					int m=Integer.parseInt(trackInfo.stopMinutes)-1440*day-h*60;
					markerInfo+="\n"+DeviceTracking.this.getResources().getString(R.string.label_static_time)+":"+(day>0?+day+DeviceTracking.this.getResources().getString(R.string.label_day):"")+(h>0||day>0?+h+DeviceTracking.this.getResources().getString(R.string.label_hour):"")+m+DeviceTracking.this.getResources().getString(R.string.label_minute);
				}
				marker.setSnippet(markerInfo);
				mapView.updateMarker(marker);
				// Only a fresh fit opens the info window, so regular polls do not reopen it after
				// the user closes it.
				if (pendingFit) {
					mapView.showInfoWindow(marker);
				}
				// Mode 2 recentres on every update and zooms to 16 only on a fresh fit. Mode 0
				// fits both points only on a fresh fit. Mode 1 leaves the camera to the location
				// listener.
				if (mode==2) {
					MapOptions option=new MapOptions();
					option.setTarget(displayLocation);
					if (pendingFit) {
						option.setZoom(16);
					}
					mapView.setMapStatus(option);
				}else if(mode==0&&pendingFit){
					showTrackPoints();
				}
				// Cleared after any full run, so the one-time fit happens once per reset.
				pendingFit=false;
				drawTrackLine();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * msg.what becomes the command type: 0 sends CR, and anything else sends CR2.
	 */
	private Handler commandHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				sendCommand(msg.what);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Each call creates a new non-cancelable dialog and stores it in the field.
	 * hideProgressHandler dismisses whatever the field holds and nulls it. That null is how the
	 * timeout task tells whether a command is still waiting.
	 */
	private Handler showProgressHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog=new ProgressDialog(DeviceTracking.this);
		        progressDialog.setMessage(getResources().getString(R.string.msg_progress_syncing));
		        progressDialog.setCancelable(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	private Handler hideProgressHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog!=null) {
		    		 progressDialog.dismiss();
		    		 progressDialog=null;
		    	 }		
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * what 1 means the device answered; what 0 means three polls went unanswered. Both paths close
	 * the dialog and cancel the timeout.
	 */
	private Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				hideProgressHandler.sendEmptyMessage(0);
				if (msg.what==1) {
					Toast.makeText(DeviceTracking.this, R.string.message_send_successful, Toast.LENGTH_LONG).show();
					// 30 is the dialog's fallback value, so it is never stored as the new
					// interval.
					if (pendingInterval!=30) {
						uploadInterval=pendingInterval;	
						}
					if (timer!=null) {
						timer.cancel();
						timer.purge();
					}
				}
				else {
					Toast.makeText(DeviceTracking.this, R.string.message_again, Toast.LENGTH_LONG).show();
					if (timer!=null) {
						timer.cancel();
						timer.purge();
					}
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Polls GetResponse with request type 2 for commandId. It shows no dialog of its own, because
	 * the command dialog is already up.
	 */
	private Handler fetchHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				ApiRequest req=new ApiRequest(DeviceTracking.this, 2, false, "GetResponse");
				HashMap<String, Object> params=new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppPrefs.getInstance(DeviceTracking.this).getTimeZone());
				req.setResponseListener(DeviceTracking.this);
				req.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSnapShot:
			// Provider 2 opens PanoViewG and any other provider opens PanoViewB. onCreate hides
			// this button.
			if (mapView.getMapProvider()==2) {
				startActivity(new Intent(this, PanoViewG.class));
			}
			else {
			    startActivity(new Intent(this, PanoViewB.class));
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefreshPosition:
			// For the models listed, the button toggles a small popup with refresh-now and
			// set-interval entries, and a second tap while it shows closes it. Other models
			// refresh directly with a CR command.
			if(deviceModel==202||deviceModel==156||deviceModel==211||deviceModel==216||deviceModel==234||deviceModel==217||deviceModel==233||deviceModel==240||deviceModel==215||deviceModel==232||deviceModel==238||deviceModel==227||deviceModel==230||deviceModel==212||deviceModel==231||deviceModel==243||deviceModel==245||deviceModel==246||deviceModel==204||deviceModel==213||deviceModel==154||deviceModel==177||deviceModel==218||deviceModel==242||deviceModel==219||deviceModel==220||deviceModel==236||deviceModel==239||deviceModel==244||deviceModel==221||deviceModel==222||deviceModel==152||deviceModel==225||deviceModel==237||deviceModel==226||deviceModel==223||deviceModel==224)
			{
				if (popupWindow==null) {
					LayoutInflater mLayoutInflater = LayoutInflater.from(this);
					View customView=mLayoutInflater.inflate(R.layout.pop_window_refresh_tracking, null, false);
					// The popup is 100 by 94 dp. It is made non-focusable after construction.
					popupWindow=new PopupWindow(customView, DimenUtil.dpToPx(this, 100), DimenUtil.dpToPx(this, 94), true);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_bg));
					popupWindow.setFocusable(false);
					customView.findViewById(R.id.btnRefreshNow).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							restartTracking();
							// The reference is nulled after each entry, so the next tap builds the
							// popup anew.
							popupWindow=null;
						}
					});
					customView.findViewById(R.id.btnSetPositionInterval).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// The models listed get the UPLOAD command, and all others get D1;
							// both go through the same dialog and request type 1.
							if(deviceModel==150||deviceModel==152||deviceModel==156||deviceModel==159||deviceModel==177||deviceModel==201||deviceModel==202||deviceModel==203||deviceModel==204||deviceModel==234||deviceModel==216||deviceModel==206||deviceModel==207||deviceModel==154||deviceModel==211||deviceModel==212||deviceModel==231||deviceModel==243||deviceModel==245||deviceModel==246||deviceModel==213||deviceModel==214||deviceModel==215||deviceModel==238||deviceModel==232||deviceModel==217||deviceModel==233||deviceModel==218||deviceModel==242||deviceModel==219||deviceModel==220||deviceModel==236||deviceModel==221||deviceModel==227||deviceModel==230||deviceModel==222||deviceModel==223||deviceModel==224||deviceModel==225||deviceModel==226||deviceModel==237||deviceModel==240||deviceModel==239||deviceModel==244)
								
							showIntervalDialog("UPLOAD");
							else {
							   showIntervalDialog("D1");
							}
							popupWindow=null;
						}
					});
					popupWindow.showAsDropDown(v, -5, 0);
				} else {
					popupWindow.dismiss();
					popupWindow=null;
				}
			}
			else {
				// Same reset as restartTracking, but with one countdown message: countdown 1 fires
				// the poll immediately. It always sends CR, whatever the model.
				firstQuery=true;
				pendingFit=true;
				firstAddress=true;
				countdown=1;
				countdownHandler.sendEmptyMessage(0);
				commandHandler.sendEmptyMessage(0);
			}
			
			break;
		case R.id.btnSendLocation:
			// Uploading needs a phone fix; without one the tap does nothing.
			if (currentLocation==null) {
				return;
			}
			
			// The reply comes back as type 301 and shows a toast for states 0 and 1002.
			ApiRequest req=new ApiRequest(this, uploadCommand, true, "UploadLocation");
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
			params.put("Lat", String.valueOf(currentLocation.getOriginalLatitude()));
			params.put("Lng", String.valueOf(currentLocation.getOriginalLongitude()));
			params.put("MapType", MapFragment.getMapTypeName());
			req.setResponseListener(this);
			req.execute(params);
			break;
		case R.id.btnGoogleMap:
			try {
				if (deviceLocation==null) {
					return;
				}
				Uri gmmIntentUri;
				// Chinese locales with hk use Google-converted coordinates when the map type is
				// google, and raw ones otherwise. Other Chinese locales send a six-decimal point
				// without a query. All remaining locales repeat the point as a ?q= pin.
				if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
    				if (Locale.getDefault().toString().toLowerCase().contains("hk")) {
    					if (MapFragment.getMapTypeName().toLowerCase().equals("google")) {
    						gmmIntentUri = Uri.parse("geo:"+displayLocation.getGoogleLatitude()+","+displayLocation.getGoogleLongitude()+"?q="+displayLocation.getGoogleLatitude()+","+displayLocation.getGoogleLongitude());
    					} else {
    						gmmIntentUri = Uri.parse("geo:"+displayLocation.getLatitude()+","+displayLocation.getLongitude()+"?q="+displayLocation.getLatitude()+","+displayLocation.getLongitude());
    					}
    		    	} else {
    		    		gmmIntentUri = Uri.parse("geo:"+String.format("%.6f", displayLocation.getLatitude())+","+String.format("%.6f", displayLocation.getLongitude()));
    		    	}
    			} else {
    				gmmIntentUri = Uri.parse("geo:"+displayLocation.getLatitude()+","+displayLocation.getLongitude()+"?q="+displayLocation.getLatitude()+","+displayLocation.getLongitude());
    			}
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				// With no app that handles geo URIs, startActivity throws
				// ActivityNotFoundException, which the catch below logs.
				startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			 break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pendingFit=true;
		firstFix=true;
		setContentView(R.layout.activity_device_tracking);
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button b=(Button)findViewById(R.id.btnRefreshPosition);
		Button bSend=(Button) findViewById(R.id.btnSendLocation);
		b.setOnClickListener(this);
		bSend.setOnClickListener(this);
		
		findViewById(R.id.btnSnapShot).setOnClickListener(this);
		findViewById(R.id.btnGoogleMap).setOnClickListener(this);
		findViewById(R.id.btnSnapShot).setVisibility(View.GONE);
		Application app=(Application) getApplication();
		// Login type 0 finds the model by matching the saved device id in the app's device list;
		// an entry that fails to parse is skipped. Other login types read the model from prefs.
		if (AppPrefs.getInstance(this).getLoginType()==0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				JSONObject json;
				try {
					json = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(this).getDeviceId()==json.getInt("id")) {
						deviceModel=json.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}else {
			deviceModel=AppPrefs.getInstance(this).getDeviceModel();
		}
		// The models listed get the lighter refresh icon; they are the ones that open the popup in
		// onClick.
		if (deviceModel==202||deviceModel==156||deviceModel==211||deviceModel==216||deviceModel==234||deviceModel==217||deviceModel==233||deviceModel==240||deviceModel==239||deviceModel==244||deviceModel==215||deviceModel==232||deviceModel==238||deviceModel==227||deviceModel==230||deviceModel==212||deviceModel==231||deviceModel==243||deviceModel==245||deviceModel==246||deviceModel==204||deviceModel==213||deviceModel==154||deviceModel==177||deviceModel==218||deviceModel==242||deviceModel==219||deviceModel==220||deviceModel==236||deviceModel==221||deviceModel==222||deviceModel==223||deviceModel==224||deviceModel==152||deviceModel==225||deviceModel==226||deviceModel==237)
			b.setBackgroundResource(R.drawable.btns_refresh_light);
		
		// Model 150 swaps the refresh button for the send-location button.
		if(deviceModel==150)
		{
			b.setVisibility(View.GONE);
			bSend.setVisibility(View.VISIBLE);
		}
		else
		{
			b.setVisibility(View.VISIBLE);
			bSend.setVisibility(View.GONE);
		}
		addressText=(TextView) findViewById(R.id.txtAddress);
		addressText.setText(AppPrefs.getInstance(this).getDeviceName()+":"+getResources().getString(R.string.label_get_address));
		countdownText=(TextView) findViewById(R.id.txtCountDown);
		mapView=MapFragment.newInstance();
		FragmentManager fm=getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.as_map, mapView);
		fragmentTransaction.commit();
		mapView.setMyLocationEnabled(true);
		// In modes 1 and 2, any camera move that leaves the target more than 0.00001 degrees from
		// the followed point snaps back to it, keeping the current zoom.
		mapView.setOnFMapStatusChangedListener(new MapEventListeners.OnMapStatusChangedListener() {
			
			@Override
			public void onMapStatusChanged(MapOptions option) {
				GeoPoint point=null;
				if (mode==1) {
					point=currentLocation;
				} else if(mode==2){
					point=displayLocation;
				}
				if (point!=null) {
					if (Math.abs(point.getLatitude()-option.getTarget().getLatitude())>0.00001||Math.abs(point.getLongitude()-option.getTarget().getLongitude())>0.00001) {
						MapOptions opt=new MapOptions();
						opt.setTarget(point);
						mapView.setMapStatus(opt);
					}
				}
			}
		});
		mapView.setOnFMyLocationListener(new MapEventListeners.OnMyLocationListener() {
            @Override
            public void onMyLocationChanged(GeoPoint point) {
            	// Rejects null fixes and any fix within 0.00000001 degrees of (0, 0) on both axes.
            	// Every other fix updates currentLocation, even while paused.
            	if (point!=null&&(!(point.getLatitude()==0&&point.getLongitude()==0))&&!(point.getLatitude()<0.00000001&&point.getLongitude()<0.00000001&&point.getLatitude()>-0.00000001&&point.getLongitude()>-0.00000001)) {
            		currentLocation=point;
            		if (resumed) {
            			// Mode 0 fits both points only on the first fix; mode 1 recentres on every
            			// fix.
            			if (mode==0&&firstFix) {
            				showTrackPoints();
            			}
            			else if(mode==1){
            				MapOptions option=new MapOptions();
            				option.setTarget(currentLocation);
            				mapView.setMapStatus(option);
            			}
            			firstFix=false;
            			drawTrackLine();
            			updateDistance();
            			// Same display test as updateHandler, so both pick the same point.
            			if (gpsFlag==0&&distance>500||gpsFlag==1||gpsFlag==2&&distance>200) {
            				// Already showing the device: only the line needs redrawing.
            				// Otherwise, switching the chosen point reruns updateHandler, which
            				// also refreshes the marker and the address.
            				if (displayLocation==deviceLocation) {
            					drawTrackLine();
            				}
            				else {
            					displayLocation=deviceLocation;
            					updateHandler.sendEmptyMessage(0);
            				}
            			}
            			else {
            				// The phone stands in. updateHandler runs on every such fix, so each
            				// fix in this state also sends an address request.
            				displayLocation=currentLocation;
            				updateHandler.sendEmptyMessage(0);
            			}
            		}
            		
            	}
            }
        });
		mapView.setOnGeocodeListener(new MapEventListeners.OnGeocodeListener() {
            @Override
            public void onGeocode(String address) {
            	// Same handling as the type-200 reply: a non-empty address is shown with the
            	// device name, and an empty one hides the label.
            	if (address.length()>0) {
					addressText.setVisibility(View.VISIBLE);
					addressText.setText(AppPrefs.getInstance(DeviceTracking.this).getDeviceName()+":"+address);
				}
				else {
					addressText.setVisibility(View.GONE);
				}
            }
        });
		// 加
        findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap moves one zoom level. The tapped button is disabled at the limit, and
                // the opposite button is re-enabled.
                mapView.setZoom(mapView.getMapStatus().getZoom() + 1);

                if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel()) {
                    findViewById(R.id.zoomIn).setEnabled(false);
                }
                findViewById(R.id.zoomOut).setEnabled(true);
            }
        });

        findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
                if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel()) {
                    findViewById(R.id.zoomOut).setEnabled(false);
                }
                findViewById(R.id.zoomIn).setEnabled(true);
            }
        });
        ((CheckBox) findViewById(R.id.switchSatellite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mapView.getMapStatus();
                // Checked selects layer 2 of the current provider, and unchecked selects layer 1.
                if (((CheckBox) findViewById(R.id.switchSatellite)).isChecked()) {
                    mapView.setMapLayer(mapView.getMapProvider(), 2);
                } else {
                    mapView.setMapLayer(mapView.getMapProvider(), 1);
                }
            }
        });
		modeButton=(Button) findViewById(R.id.btnSwitchMode);
		modeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each step centres at zoom 16 on the point the new mode follows, when that point
				// exists. Going back to 0 fits both points.
				if (mode==0) {
					if (currentLocation!=null) {
						MapOptions option=new MapOptions();
						option.setZoom(16);
						option.setTarget(currentLocation);
						mapView.setMapStatus(option);
					}
					mode=1;
					modeButton.setBackgroundResource(R.drawable.movmode_fllow_selector);
				}
				else if(mode==1){
					if (displayLocation!=null) {
						MapOptions option=new MapOptions();
						option.setZoom(16);
						option.setTarget(displayLocation);
						mapView.setMapStatus(option);
					}
					mode=2;
					modeButton.setBackgroundResource(R.drawable.movmode_hold_selector);
				} else if(mode==2){
					mode=0;
					modeButton.setBackgroundResource(R.drawable.movmode_selector);
					showTrackPoints();
				}
			}
		});
		// Provider 2 or 4 keeps the snapshot button hidden; it is already hidden above for all
		// providers.
		if (mapView.getMapProvider()==2||mapView.getMapProvider()==4) {
			findViewById(R.id.btnSnapShot).setVisibility(View.GONE);
		}
		// Loads uploadInterval so the interval dialog can preselect it.
		requestDeviceSetInfo(false);
	}

	@Override
	protected void onPause() {
		// Clearing resumed stops the location listener's screen work. The interrupt ends the
		// refresh loop, either at its current sleep or at the next one.
		resumed=false;
		if (refreshThread!=null) {
			refreshThread.interrupt();
		}
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed=true;
		// The id is reloaded on every resume, so a device chosen elsewhere takes effect here.
		deviceId=AppPrefs.getInstance(this).getDeviceId();
		// Forces a poll at once. The thread's first message, right after, then lowers the count to
		// 14.
		countdown=1;
		countdownHandler.sendEmptyMessage(0);//触发gpstrack
		// Posts one countdown message per second until interrupted. Together with countdownMax of
		// 15, this gives a GetTracking poll every 15 seconds.
		refreshThread=new Thread(new Runnable() {//每秒触发一次倒计时
			
			@Override
			public void run() {
				while (true) {
					try {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		refreshThread.start();
		// The map fragment is resumed after the polling thread starts.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onMarkerClick(MapMarker marker) {
		// Reopens the device info window when the marker is tapped.
		mapView.showInfoWindow(marker);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
