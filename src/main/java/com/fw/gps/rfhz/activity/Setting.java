package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import com.fw.gps.rfhz.R;

import common.ApiRequest;
import common.AppPrefs;

/**
 * Settings screen for one device. Each dialog turns the user's choice into a command name and a
 * comma-separated argument string for sendCommand. The options and values shown depend on
 * deviceType. Server replies arrive through the ApiRequest.ResponseListener callbacks.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {
	LinearLayout dialogLayout;
	EditText editText, inputField2, inputField3;
	Spinner spinner;
	AlertDialog.Builder dialogBuilder;
	List<String> deviceNameList;
	Timer timer;

	private ListView listView;
	private SettingAdapter adapter;
	private List<Integer> titleIds;
	private Map<Integer, Integer> itemStateMap;

	private int deviceType;
	private int smsFlag;
	private int commandId;
	private int hornValue, onIndex;
	private int ledIndex, lsnIndex, savedLedIndex, savedLsnIndex;
	private int statusCode, extension, fonMode, savedFonMode, onValue;
	private int clockHour, clockMinute, clockWeek, extTime;
	private int lastStatusCode, pendingSetting, autoHswSelection;
	private int defaultRetryCount = 30;
	private int defaultTimeout = 30;
	private int defaultSize = 1;
	private int defaultStep = 1;
	private int failCount = 0;
	private int attemptCount = 0;
	private int commandCode1 = 1;
	private int commandCode2 = 1;
	private final int layoutHeight = 3;

	private String lzCode, lzValue, lag, lagValue;
	private String savedSosNumber1, savedSosNumber2;
	private String fieldA, fieldC, centerNumber;
	private String deviceCode;
	private String timeZone = AppPrefs.getInstance(this).getTimeZone();
	private String responseStatus, hourFormat, lastCommandText, bmdValue, deviceId, language, lastResponse, deviceName;
	private String inFho, statusText, deviceStatusText, deviceInfoText, fallDown, autoHsw;
	private String dhbId, dhbs, pendingNumber, pendingMessage, lastActionText, deviceLabel;
	private String clockValue, clockValueBackup, extMode, pwron;
	private String defaultText = "";
	private String defaultNote = "";
	private String mode = "";
	private String savedMode = "";
	private String mode1 = "";
	private String mode2 = "";
	private String currentClock = "";
	private String defaultAlarm = "00,00,1,0,0,1111111";
	private String defaultAlarmBackup = "00,00,0,0,0,1111111";

	private Calendar calendar = Calendar.getInstance();
	/**
	 * HH is the 24-hour field, so times format as "07:05" or "19:05" with no AM/PM marker.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private CheckBox firstCheck, alarmCheckBox;
	private ProgressDialog progressDialog;

	private final int msgRefresh = 0;
	private final int dismissWhat = 1;
	private final int msgTimeout = 2;

	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Each message builds a new non-cancelable dialog and overwrites the reference.
				// The dismiss handler can only close the most recent one.
				progressDialog = new ProgressDialog(Setting.this);
				progressDialog.setMessage(getResources().getString(R.string.msg_loading));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler dismissProgressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Clearing the reference after dismissing makes repeated dismiss messages
				// harmless.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// asks the server for the device's reply to the last sent command
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// commandId is read when the message is handled, not when it was posted. It must
				// already hold the id of the command being polled. The time zone is read fresh
				// from AppPrefs rather than from the timeZone field.
				ApiRequest request = new ApiRequest(Setting.this, 2, false, "GetResponse");
				HashMap<String, Object> requestMap = new HashMap<>();
				requestMap.put("CommandID", commandId);
				requestMap.put("TimeZones", AppPrefs.getInstance(Setting.this).getTimeZone());
				request.setResponseListener(Setting.this);
				request.sendPollRequest(requestMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showSosDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.hht_phone1));
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setText(savedSosNumber1);
		dialogLayout.addView(editText);

		inputField2 = new EditText(this);
		inputField2.setHint(getResources().getString(R.string.hht_phone2));
		inputField2.setFocusable(true);
		inputField2.setInputType(InputType.TYPE_CLASS_PHONE);
		inputField2.setText(savedSosNumber2);
		dialogLayout.addView(inputField2);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.hht_sos_title)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fieldA = editText.getText().toString();
						fieldC = inputField2.getText().toString();
						// centerNumber is always empty here, so the argument always ends with a
						// comma. For example, numbers 111 and 222 give "111,222,".
						centerNumber = "";
						sendCommand("SOS", fieldA + "," + fieldC + "," + centerNumber, 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showFindDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.hht_find_title).setMessage(R.string.msg_find_message)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommand("FIND", "", 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showFindConfirmDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.hht_findCall_title).setMessage(R.string.msg_find_message)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This sends the same FIND command as showFindDialog. Only the title
						// differs.
						sendCommand("FIND", "", 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showRadioDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		RadioGroup radioGroup = new RadioGroup(this);

		final RadioButton radioButton1 = new RadioButton(this);
		radioButton1.setText(R.string.msg_open);

		final RadioButton radioButton2 = new RadioButton(this);
		radioButton2.setText(R.string.msg_close);

		radioGroup.addView(radioButton1);
		radioGroup.addView(radioButton2);

		if (smsFlag == 1) {
			radioGroup.check(radioButton1.getId());
		} else {
			radioGroup.check(radioButton2.getId());
		}

		// smsFlag is updated as soon as a radio button is picked, before OK is pressed. Cancelling
		// the dialog therefore does not restore the earlier value.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radioButton1.isChecked()) {
					smsFlag = 1;
				} else if (radioButton2.isChecked()) {
					smsFlag = 0;
				}
			}
		});

		dialogLayout.addView(radioGroup);

		dialogBuilder = new AlertDialog.Builder(this);
		// Types 212 and 231 get a different dialog title. The radio choices and their values stay
		// the same.
		if (deviceType != 212 && deviceType != 231) {
			dialogBuilder = dialogBuilder.setTitle(R.string.hht_find_title);
		} else {
			dialogBuilder = dialogBuilder.setTitle(R.string.msg_ingset);
		}
		dialogBuilder.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These device types take the on/off choice as a BON command. All others
						// send it as a FIND argument. The value is "1" for open and "0" for close.
						if (deviceType == 212 || deviceType == 231 || deviceType == 227 || deviceType == 230
								|| deviceType == 215 || deviceType == 232 || deviceType == 238) {
							sendCommand("BON", String.valueOf(smsFlag), 1);
						} else {
							sendCommand("FIND", String.valueOf(smsFlag), 1);
						}
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showLzDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] temp;
		if (deviceType == 206 || deviceType == 207) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_agps_lbs), getString(R.string.msg_Quick_AGPS),
					getString(R.string.msg_Quick_LBS) };
		} else if (deviceType == 156 || deviceType == 202 || deviceType == 204 || deviceType == 211 || deviceType == 213) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_lbs), getString(R.string.msg_lbsAndGps),
					getString(R.string.msg_fast_lbs) };
		} else if (deviceType == 221 || deviceType == 225) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_lbs) };
		} else {

			// Types 160 to 179, 74, 71 and 72 use the LAG command with an LBS-first option list.
			// Every other type uses LZ. The same condition is repeated when preselecting and when
			// sending, so all three places must change together.
			if ((deviceType >= 160 && deviceType < 180) || deviceType == 74 || deviceType == 71 || deviceType == 72) {
				if (deviceType == 71 || deviceType == 72) {
					temp = new String[] { getString(R.string.msg_lbs), getString(R.string.msg_agps) };
				} else {
					temp = new String[] { getString(R.string.msg_lbs), getString(R.string.msg_agps), getString(R.string.msg_Quick_AGPS) };
				}
			} else {

				temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_lbs) };
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, temp);

		spinner = new Spinner(this);
		spinner.setAdapter(adapter);
		dialogLayout.addView(spinner);

		// editText and spinner are shared fields that every dialog builder reassigns. The OK
		// handlers read these fields, not locals, so they see the controls of whichever dialog was
		// built last.
		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.hht_frequency));
		editText.setFocusable(true);
		editText.setText("2");
		dialogLayout.addView(editText);

		if ((deviceType >= 160 && deviceType < 180) || deviceType == 74 || deviceType == 71 || deviceType == 72) {
			// A stored value is only used when it has at least three characters and splits into
			// exactly two parts, such as "1,2". Otherwise the spinner stays on its first entry and
			// the frequency stays at "2".
			if (lag != null && lag.length() >= 3) {
				String[] array = lag.split(",");
				if (array.length == 2) {
					spinner.setSelection(Integer.parseInt(array[0]) - 1);
					editText.setText(array[1]);
				}
			}
		} else {
			if (lzCode != null && lzCode.length() >= 3) {
				String[] array = lzCode.split(",");
				if (array.length == 2) {

					// This is the reverse of the position-to-code mapping in the OK handler. It
					// must stay in step with that mapping and with the option order. An unknown
					// code leaves the first entry selected.
					if (deviceType == 206 || deviceType == 207) {
						switch (array[0]) {
						case "0":
							spinner.setSelection(0);
							break;
						case "5":
							spinner.setSelection(1);
							break;
						case "10":
							spinner.setSelection(2);
							break;
						case "11":
							spinner.setSelection(3);
							break;
						default:
							break;
						}
					} else if (deviceType == 213 || deviceType == 202 || deviceType == 204 || deviceType == 156 || deviceType == 211) {

						switch (array[0]) {

						case "0":
							spinner.setSelection(0);
							break;
						case "1":
							spinner.setSelection(1);
							break;
						case "4":
							spinner.setSelection(2);
							break;
						case "9":
							spinner.setSelection(3);
							break;
						default:
							spinner.setSelection(0);
							break;
						}
					} else if (deviceType == 221) {
						switch (array[0]) {

						case "0":
							spinner.setSelection(0);
							break;
						case "1":
							spinner.setSelection(1);
							break;
						default:
							spinner.setSelection(0);
							break;
						}
					} else {
						spinner.setSelection(Integer.parseInt(array[0]));
					}

					editText.setText(array[1]);
				}
			}
		}
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.hht_get_mode)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String frequency = editText.getText().toString();

						// An empty frequency rebuilds and reopens the dialog instead of sending
						// anything. The spinner choice is not carried over, because the dialog
						// re-reads the stored value.
						if (frequency.length() == 0) {
							showLzDialog();
							return;
						}
						if ((deviceType >= 160 && deviceType < 180) || deviceType == 74 || deviceType == 71 || deviceType == 72) {
							int selectedPosition = spinner.getSelectedItemPosition();
							// LAG values are 1-based, unlike LZ. For example, picking the second
							// entry with frequency 5 sends "2,5". The preselection code above
							// subtracts 1 again when it reads lag back.
							lagValue = selectedPosition + 1 + "," + frequency;
							sendCommand("LAG", lagValue, 1);

						} else {
							// spinner position -> mode value the device expects
							int selectedPosition = 0;
							// The spinner order for 206 and 207 is fixed by the option list built
							// at the top of this method. Positions 0 to 3 become mode codes 0, 5,
							// 10 and 11. For example, the fourth entry with frequency 2 sends
							// "11,2". Reordering the option list without changing this mapping
							// sends the wrong mode.
							if (deviceType == 206 || deviceType == 207) {
								switch (spinner.getSelectedItemPosition()) {
								case 0:
									selectedPosition = 0;
									break;
								case 1:
									selectedPosition = 5;
									break;
								case 2:
									selectedPosition = 10;
									break;
								case 3:
									selectedPosition = 11;
									break;
								}
							} else if (deviceType == 156 || deviceType == 202 || deviceType == 204 || deviceType == 211
									|| deviceType == 213 || deviceType == 221) {
								// For these types, positions 0 to 3 map to mode codes 0, 1, 4 and
								// 9. Type 221 only offers two entries, so for it only codes 0 and
								// 1 can be produced. Type 225 is not listed here and sends its raw
								// position.
								switch (spinner.getSelectedItemPosition()) {
								case 0:
									selectedPosition = 0;
									break;
								case 1:
									selectedPosition = 1;
									break;
								case 2:
									selectedPosition = 4;
									break;
								case 3:
									selectedPosition = 9;
									break;
								}
							} else {
								// All remaining types send the spinner position itself as the mode
								// code. This matches the Integer.parseInt preselection used for
								// them when the dialog opens.
								selectedPosition = spinner.getSelectedItemPosition();
							}

							lzValue = String.valueOf(selectedPosition) + "," + frequency;
							sendCommand("LZ", lzValue, 1);
						}

					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showSoundOrLedDialog(final int type, int position) {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] text;
		// These types get three choices and the rest get two. The choice is sent as the raw
		// spinner position, so the entry order matters.
		if (deviceType == 211 || deviceType == 232 || deviceType == 238 || deviceType == 215 || deviceType == 233 || deviceType == 240
				|| deviceType == 217 || deviceType == 230) {
			text = new String[] { getResources().getString(R.string.hht_blank), getResources().getString(R.string.ck400_ldd),
					getResources().getString(R.string.ck400_ddd) };
		} else {
			text = new String[] { getResources().getString(R.string.hht_blank), getResources().getString(R.string.hht_off) };
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, text);
		spinner = new Spinner(this);
		spinner.setAdapter(adapter);

		// type 1 edits LSN and any other type edits LED. Each one starts from its own saved index
		// and sends its own command.
		if (type == 1) {
			spinner.setSelection(savedLsnIndex);
		} else {
			spinner.setSelection(savedLedIndex);
		}

		dialogLayout.addView(spinner);

		dialogBuilder = new AlertDialog.Builder(this);
		// position indexes titleIds, so it must be a valid index into that list.
		dialogBuilder.setTitle(titleIds.get(position)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (type == 1) {
							lsnIndex = spinner.getSelectedItemPosition();
							sendCommand("LSN", String.valueOf(lsnIndex), 1);
						} else {
							ledIndex = spinner.getSelectedItemPosition();
							sendCommand("LED", String.valueOf(ledIndex), 1);
						}

					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void requestDeviceSetInfo(boolean showDialog) {
		// showDialog is passed to ApiRequest unchanged. Replies come back to this activity as the
		// response listener.
		ApiRequest request = new ApiRequest(this, 0, showDialog, "GetDeviceSetInfo");
		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("DeviceID", AppPrefs.getInstance(this).getDeviceId()); // 设备ID
		request.setResponseListener(this);
		request.sendRequest(requestMap);
	}

	private void showHOnDialog() {
		dialogLayout = new LinearLayout(Setting.this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] hOnArray;
		// The option count depends on the device type and, for type 215, on whether deviceCode
		// starts with "21043" (indexOf returns 0). Type 215 with a null deviceCode matches neither
		// 215 branch and gets the three-entry list.
		if (deviceType == 211) {
			hOnArray = new String[] { getString(R.string.msg_close), getString(R.string.hht_hca), getString(R.string.hht_hcda),
					getString(R.string.hht_hcwa) };
		} else if (deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") != 0) {
			hOnArray = new String[] { getString(R.string.msg_close), getString(R.string.hht_hca), getString(R.string.hht_hcda),
					getString(R.string.hht_hcwa) };
		} else if (deviceType == 150 || deviceType == 152 || deviceType == 225 || deviceType == 227 || deviceType == 232 || deviceType == 238
				|| deviceType == 230) {
			hOnArray = new String[] { getString(R.string.msg_close), getString(R.string.msg_open) };
		} else if (deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") == 0) {
			hOnArray = new String[] { getString(R.string.msg_close), getString(R.string.msg_open) };
		} else {
			hOnArray = new String[] { getString(R.string.msg_close), getString(R.string.hht_hca), getString(R.string.hht_hcda) };
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hOnArray);
		spinner = new Spinner(this);
		spinner.setAdapter(adapter);
		// hornValue is only used as a position when it falls inside the list's range. Otherwise
		// the spinner stays on its first entry.
		if (deviceType == 211 || (deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") != 0)) {
			if (hornValue >= 0 && hornValue <= 3) {
				spinner.setSelection(hornValue);
			}
		} else {
			if (((deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") == 0) || deviceType == 232 || deviceType == 238
					|| deviceType == 227 || deviceType == 230)) {
				// The two-entry devices here treat any nonzero hornValue as open. For example, a
				// stored 3 selects position 1.
				if (hornValue == 0) {
					spinner.setSelection(0);
				} else {
					spinner.setSelection(1);
				}
			} else {

				if (hornValue >= 0 && hornValue <= 2) {
					spinner.setSelection(hornValue);
				}
			}
		}

		dialogLayout.addView(spinner);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.hht_hon)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The spinner position is sent unchanged, so position 0 (close) sends "0".
						// The option order therefore defines the values the device receives.
						onIndex = spinner.getSelectedItemPosition();
						sendCommand("HON", String.valueOf(onIndex), 1);
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showMonitorDialog() {

		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.ck700_monitor_title));
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);

		String text = AppPrefs.getInstance(this).getMonitorNumber();
		editText.setText(text);
		dialogLayout.addView(editText);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.hht_monitor_title).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number is saved even when it is empty, which clears the stored
						// monitor number. The command is only sent for a non-empty number.
						AppPrefs.getInstance(Setting.this).setMonitorNumber(editText.getText().toString());
						if (editText.getText().toString().length() > 0) {
							sendCommand("MONITOR", editText.getText().toString(), 1);
						}

					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showMonitorTitleDialog() {

		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.ck700_monitor_title));
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);

		String text = AppPrefs.getInstance(this).getMonitorNumber();
		editText.setText(text);
		dialogLayout.addView(editText);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.ck700_monitor_title)).setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This behaves the same as showMonitorDialog and differs only in the
						// title.
						AppPrefs.getInstance(Setting.this).setMonitorNumber(editText.getText().toString());
						if (editText.getText().toString().length() > 0) {
							sendCommand("MONITOR", editText.getText().toString(), 1);
						}

					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showResetDialog() {

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.hht_reset_device)).setMessage(R.string.msg_find_message)
				.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The factory-reset command depends on the device type. Type 12 sends DY,
						// type 61 sends 808SF, and every other type sends 109.
						if (deviceType == 12) {
							sendCommand("DY", "", 1);
						} else if (deviceType == 61) {
							sendCommand("808SF", "", 1);
						} else {
							sendCommand("109", "", 1);
						}

					}
				});

		dialogBuilder.create();
		dialogBuilder.show();

	}

}
