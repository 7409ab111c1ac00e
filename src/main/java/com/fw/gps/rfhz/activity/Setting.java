/*
 * Shows a per-model list of settings for the currently selected tracking device and turns the
 * user's choices into device commands. onCreate finds the model number and serial, builds titleIds
 * (string resource IDs, one per row) through many add and remove passes, and asks the server for
 * the current values with GetDeviceSetInfo; onResponse stores those values in fields that later
 * prefill the dialogs. A row tap goes through handleItemClick to a dialog or another activity, and
 * confirming a dialog usually calls sendCommand. onResponse branches on the int each ApiRequest in
 * this class is built with: 0 loads settings, 1 submits a command that is then polled, 2 is a poll
 * result, 3 is a time zone update and 10 is a command sent without polling.
 */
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

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.fw.gps.rfhz.service.Alert;
import com.fw.gps.util.Application;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the settings list; as the ApiRequest listener it receives the replies to every
 * request it starts, from loading settings, sending commands, polling for the device's reply and
 * updating the time zone.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {
	/**
	 * The dialog widgets here (dialogLayout, editText, inputField2, inputField3, spinner,
	 * dialogBuilder) are shared by every dialog: each show method replaces them, and the button
	 * listeners read the fields at click time, so they act on whichever dialog was built last.
	 * This works as long as only one dialog is open at a time.
	 */
	LinearLayout dialogLayout;
	EditText editText, inputField2, inputField3;
	Spinner spinner;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Time zone identifiers set by showTimeZoneDialog; entry i is the server value for entry i of
	 * that dialog's display list.
	 */
	List<String> deviceNameList;
	/**
	 * Timeout for the device's reply to the last accepted command: replaced each time a new
	 * command ID arrives, cancelled when polling ends, and set to null by its own task after it
	 * fires.
	 */
	Timer timer;

	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * Row titles as string resource IDs in display order. A row's ListView position is its index
	 * here, and handleItemClick looks the ID up by that index, so the order built in onCreate
	 * decides which dialog each row opens.
	 */
	private List<Integer> titleIds;
	private Map<Integer, Integer> itemStateMap;

	/**
	 * Device model number found in onCreate; it stays 0 when the device list has no entry with the
	 * selected ID, which leaves only the device info, password and factory reset rows.
	 */
	private int deviceType;
	/**
	 * 1 or 0 for the on/off choice shared by showRingtoneDialog and showSmsDialog. It is loaded
	 * from the SOSSMS or SMSONOFF key and changed by the radio listeners as soon as the user taps,
	 * before OK or Cancel is pressed.
	 */
	private int smsFlag;
	/**
	 * ID the server returned for the last accepted command; pollHandler sends it with each
	 * GetResponse request.
	 */
	private int commandId;
	/**
	 * hornValue comes from the server's hon key and preselects showHOnDialog; onIndex keeps the
	 * position last sent as HON.
	 */
	private int hornValue, onIndex;
	/**
	 * savedLsnIndex and savedLedIndex come from the lsn and led keys and preselect the sound and
	 * light spinners; lsnIndex and ledIndex keep the position last sent.
	 */
	private int ledIndex, lsnIndex, savedLedIndex, savedLsnIndex;
	/**
	 * extension (from ext) preselects the extension spinner and fonMode (from fon) the font
	 * spinner; both are used directly as spinner positions.
	 */
	private int extension, fonMode;
	/**
	 * pendingSetting counts GetResponse polls for the current command, from 1 to 3.
	 * autoHswSelection is the value the auto answer dialog sends, and lastStatusCode keeps the
	 * last FON position.
	 */
	private int lastStatusCode, pendingSetting, autoHswSelection;
	/**
	 * Upload interval in seconds from the uploadTime key; showIntervalDialog maps it back to a
	 * spinner position. The starting 30 matches none of that dialog's cases, so before the server
	 * answers the spinner opens on its first item.
	 */
	private int defaultRetryCount = 30;
	/**
	 * Value last sent by showIntervalDialog; inside the OK handler it briefly holds the spinner
	 * position before being replaced by the number of seconds.
	 */
	private int defaultTimeout = 30;
	/**
	 * Spinner position for the watch removed alarm (0 on, 1 off), replaced by the server's remove
	 * value.
	 */
	private int removeValue = 1;
	/**
	 * Spinner position last sent from showSpinnerDialog.
	 */
	private int defaultStep = 1;
	/**
	 * DND value (1 on, 0 off) that showDndDialog sends.
	 */
	private int attemptCount = 0;
	/**
	 * Stored DON and NON values, each used as the starting spinner position of its
	 * showSpinnerDialog.
	 */
	private int donValue = 1;
	private int nonValue = 1;

	/**
	 * lzCode and lag hold the server's lz and LAG values, each in the form mode,frequency such as
	 * 4,10; lzValue and lagValue keep what was last sent.
	 */
	private String lzCode, lzValue, lag, lagValue;
	/**
	 * From the sos1 and sos2 keys; they prefill the first two phone fields of showSosDialog and
	 * showEditDialog.
	 */
	private String savedSosNumber1, savedSosNumber2;
	/**
	 * Scratch values built in dialog OK handlers just before sendCommand is called.
	 */
	private String firstNumber, lastNumber, centerNumber;
	private String deviceCode;
	/**
	 * Device time zone identifier: read from AppPrefs in onCreate, replaced by the server's
	 * timeZone key, and set to the newly chosen zone when an update is confirmed with state 2005.
	 */
	private String timeZone;
	/**
	 * language holds the server's sos3 value, used as the third number in showEditDialog;
	 * lastResponse holds LSSET, the location mode position; bmdValue holds bmd; lastCommandText is
	 * the report level code showLevelRadioDialog sends.
	 */
	private String responseStatus, lastCommandText, bmdValue, deviceId, language, lastResponse;
	/**
	 * deviceStatusText is scratch shared by the profile, work mode and mileage unit dialogs, each
	 * of which sets it before use. deviceInfoText holds MAINMENUVOICE, fallDown holds falldown as
	 * a,b and autoHsw holds AUTOHSW.
	 */
	private String deviceStatusText, deviceInfoText, fallDown, autoHsw;
	/**
	 * dhbId holds the dhb phone book value for PhoneBook; pendingNumber holds PROFILE; dhbs keeps
	 * the last list returned by the phone book screen.
	 */
	private String dhbId, dhbs, pendingNumber, pendingMessage, lastActionText;
	/**
	 * clockValue (remind) and clockValueBackup (drinkremind) are passed as the clock extra to the
	 * Clock screen.
	 */
	private String clockValue, clockValueBackup;
	/**
	 * defaultText is the dash-joined PHBX1 to PHBX15 phone book; defaultNote holds SCF0, savedMode
	 * SCF1 and mode the mod key, each preselecting its radio dialog.
	 */
	private String defaultText = "";
	private String defaultNote = "";
	private String mode = "";
	private String savedMode = "";
	/**
	 * Values passed to TimingSwitch under the keys SPOF4GGJ and SPOF4GKJ; the server's keys of the
	 * same names replace them when non-empty.
	 */
	private String defaultAlarm = "00,00,1,0,0,1111111";
	private String defaultAlarmBackup = "00,00,0,0,0,1111111";

	/**
	 * Shared by the time pickers in showTimeRangeDialog: it is set from the tapped field, then
	 * updated with the picked hour and minute before being formatted back.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 24-hour format used to read and write the time fields; 9:05 in the evening is written 21:05.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * The two fall detection check boxes, kept as fields so the OK handler and the first box's
	 * listener can reach them.
	 */
	private CheckBox firstCheck, alarmCheckBox;
	/**
	 * Non-null while the screen waits for a device reply; the 50 second timeout checks it to
	 * decide whether to report that no answer came.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs on the main thread, because the no-argument Handler binds to the Looper of the thread
	 * that creates the activity. Each message opens a new non-cancelable spinner and stores it in
	 * progressDialog.
	 */
	private Handler commandHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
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

	/**
	 * Dismisses and clears progressDialog. Clearing it matters: the timeout task reports no answer
	 * only while progressDialog is non-null, so a reply that already closed the spinner keeps that
	 * message from appearing.
	 */
	private Handler dismissProgressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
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

	// asks the server for the device's reply to the last sent command
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Request code 2 sends the answer to the poll branch of onResponse. commandId must
				// be set before this message is posted, which onResponse does just before posting
				// it.
				ApiRequest request = new ApiRequest(Setting.this, 2, false, "GetResponse");
				HashMap<String, Object> requestMap = new HashMap<>();
				requestMap.put("CommandID", commandId);
				requestMap.put("TimeZones", AppPrefs.getInstance(Setting.this).getTimeZone());
				request.setResponseListener(Setting.this);
				request.execute(requestMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Edits the two saved SOS numbers and sends them as SOS. The third, center slot is always
	 * empty, so numbers 111 and 222 go out as 111,222, with a trailing comma.
	 */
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
						firstNumber = editText.getText().toString();
						lastNumber = inputField2.getText().toString();
						centerNumber = "";
						// centerNumber is reset to an empty string here, replacing whatever a
						// center number dialog left in it.
						sendCommand("SOS", firstNumber + "," + lastNumber + "," + centerNumber, 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Asks for confirmation before sending FIND with no parameter; showFindConfirmDialog does the
	 * same under a different title.
	 */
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

	/**
	 * Same as showFindDialog except for the title; it is opened from the hht_findCall_title row
	 * that onCreate adds for models 218 and 242.
	 */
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
						sendCommand("FIND", "", 1);
					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * On/off choice sent as BON for one group of models and as FIND with a parameter for the rest.
	 * The radio state lives in smsFlag, the same field the SMS alarm dialog uses, so each dialog
	 * opens on the other's last choice.
	 */
	private void showRingtoneDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		RadioGroup radioGroup = new RadioGroup(this);

		final RadioButton radioButton1 = new RadioButton(this);
		radioButton1.setText(R.string.msg_open);

		final RadioButton radioButton2 = new RadioButton(this);
		radioButton2.setText(R.string.msg_close);

		radioGroup.addView(radioButton1);
		radioGroup.addView(radioButton2);

		// check is called before the listener is attached, so this preselection does not write
		// smsFlag itself.
		if (smsFlag == 1) {
			radioGroup.check(radioButton1.getId());
		} else {
			radioGroup.check(radioButton2.getId());
		}

		// Writes smsFlag on every tap, so a choice stays in the field even if the dialog is then
		// cancelled.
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
		// Models 212 and 231 reach this dialog from their msg_ingset row and get that title; the
		// others come from the hht_find_title row.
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
						// The command depends on the model, not on the row tapped: 215 sends BON 1
						// for open, while 211 sends FIND 1.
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

	/**
	 * Location mode and frequency dialog. Two model groups use different commands: 160 to 179 and
	 * 71, 72, 74 send LAG with a 1-based mode, and all others send LZ with a mode code that may
	 * differ from the spinner position.
	 */
	private void showLzDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] temp;
		// The spinner labels depend on the model; the prefill and send mappings below rely on this
		// same order for each model.
		if (deviceType == 206 || deviceType == 207) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_agps_lbs), getString(R.string.msg_Quick_AGPS),
					getString(R.string.msg_Quick_LBS) };
		} else if (deviceType == 156 || deviceType == 202 || deviceType == 204 || deviceType == 211 || deviceType == 213) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_lbs), getString(R.string.msg_lbsAndGps),
					getString(R.string.msg_fast_lbs) };
		} else if (deviceType == 221 || deviceType == 225) {
			temp = new String[] { getString(R.string.msg_agps), getString(R.string.msg_lbs) };
		} else {

			// 71 and 72 get two choices and the rest of this group three, with LBS first in both
			// cases.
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

		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.hht_frequency));
		editText.setFocusable(true);
		// Default frequency shown when no saved value is applied below.
		editText.setText("2");
		dialogLayout.addView(editText);

		if ((deviceType >= 160 && deviceType < 180) || deviceType == 74 || deviceType == 71 || deviceType == 72) {
			// lag must look like mode,frequency with at least three characters, such as 1,2; the
			// 1-based mode minus one gives the position, so 2,5 selects the second entry and fills
			// 5.
			if (lag != null && lag.length() >= 3) {
				String[] array = lag.split(",");
				if (array.length == 2) {
					spinner.setSelection(Integer.parseInt(array[0]) - 1);
					editText.setText(array[1]);
				}
			}
		} else {
			// For LZ models the saved mode code is mapped back to a position; on 206 the code 10
			// selects the third entry.
			if (lzCode != null && lzCode.length() >= 3) {
				String[] array = lzCode.split(",");
				if (array.length == 2) {

					// 206 and 207 use codes 0, 5, 10 and 11 for the four positions; an unknown
					// code leaves the spinner on its first entry.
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

						// 156, 202, 204, 211 and 213 use codes 0, 1, 4 and 9; an unknown code
						// falls back to the first entry.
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
						// 221 shows two entries with codes 0 and 1; anything else selects the
						// first.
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
						// Remaining models store the position itself as the code, so code 1
						// selects the second entry.
						spinner.setSelection(Integer.parseInt(array[0]));
					}

					// The saved frequency replaces the default 2 only when the saved value had
					// exactly two comma-separated parts.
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

						// An empty frequency sends nothing; a fresh copy of this dialog is shown
						// instead, rebuilt from the saved values rather than from what was typed.
						if (frequency.length() == 0) {
							showLzDialog();
							return;
						}
						if ((deviceType >= 160 && deviceType < 180) || deviceType == 74 || deviceType == 71 || deviceType == 72) {
							int selectedPosition = spinner.getSelectedItemPosition();
							// Integer addition happens before the string join: position 0 with
							// frequency 2 gives 1,2.
							lagValue = selectedPosition + 1 + "," + frequency;
							sendCommand("LAG", lagValue, 1);

						} else {
							// spinner position -> mode value the device expects
							int selectedPosition = 0;
							// With the third entry selected, 202 sends LZ 4,frequency while 206
							// sends LZ 10,frequency.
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
								// 221 is mapped here with its two entries (0 and 1); 225, which
								// shows the same two entries, takes the else branch and sends the
								// position itself.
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
								selectedPosition = spinner.getSelectedItemPosition();
							}

							// Code 9 with frequency 3 becomes 9,3.
							lzValue = String.valueOf(selectedPosition) + "," + frequency;
							sendCommand("LZ", lzValue, 1);
						}

					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Sound (type 1, sent as LSN) or light (any other type, sent as LED) spinner; position is the
	 * row index in titleIds and is used only for the title. The value sent is the spinner
	 * position: 0 for the first option, 1 or 2 for the others.
	 */
	private void showSoundOrLedDialog(final int type, int position) {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] text;
		// These models get three options and the others two; the preselected position comes from
		// savedLsnIndex or savedLedIndex.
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

		if (type == 1) {
			spinner.setSelection(savedLsnIndex);
		} else {
			spinner.setSelection(savedLedIndex);
		}

		dialogLayout.addView(spinner);

		dialogBuilder = new AlertDialog.Builder(this);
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

	/**
	 * Loads the device's current settings; request code 0 sends the answer to the first branch of
	 * onResponse. showDialog is passed to ApiRequest as it is: true on the first load from
	 * onCreate, false on refreshes after a command or a returning screen.
	 */
	private void requestDeviceSetInfo(boolean showDialog) {
		ApiRequest request = new ApiRequest(this, 0, showDialog, "GetDeviceSetInfo");
		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("DeviceID", AppPrefs.getInstance(this).getDeviceId()); // 设备ID
		request.setResponseListener(this);
		request.execute(requestMap);
	}

	/**
	 * Horn setting dialog whose option count depends on the model and, for 215, on whether the
	 * serial starts with 21043. The spinner position is sent as the HON value.
	 */
	private void showHOnDialog() {
		dialogLayout = new LinearLayout(Setting.this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] hOnArray;
		// Four options for 211 and for 215 serials not starting with 21043; two for the listed
		// models and for 215 serials starting with 21043; three for everything else, including 215
		// with no serial.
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
		// Preselection follows a similar split: four-option models use hornValue 0 to 3 as the
		// position; the listed two-option models show open for any nonzero value, so 2 selects
		// open; the rest use hornValue 0 to 2 as the position.
		if (deviceType == 211 || (deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") != 0)) {
			if (hornValue >= 0 && hornValue <= 3) {
				spinner.setSelection(hornValue);
			}
		} else {
			if (((deviceType == 215 && deviceCode != null && deviceCode.indexOf("21043") == 0) || deviceType == 232 || deviceType == 238
					|| deviceType == 227 || deviceType == 230)) {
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
						onIndex = spinner.getSelectedItemPosition();
						sendCommand("HON", String.valueOf(onIndex), 1);
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Lets the user enter the monitor number. The number is saved to AppPrefs even when empty, but
	 * MONITOR is sent only for a non-empty number. showMonitorTitleDialog differs only in its
	 * title.
	 */
	private void showMonitorDialog() {

		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.ck700_monitor_title));
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);

		// Prefilled from AppPrefs, not from the server's settings.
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
						AppPrefs.getInstance(Setting.this).setMonitorNumber(editText.getText().toString());
						if (editText.getText().toString().length() > 0) {
							sendCommand("MONITOR", editText.getText().toString(), 1);
						}

					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Same behaviour as showMonitorDialog, shown under the ck700_monitor_title title.
	 */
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
						AppPrefs.getInstance(Setting.this).setMonitorNumber(editText.getText().toString());
						if (editText.getText().toString().length() > 0) {
							sendCommand("MONITOR", editText.getText().toString(), 1);
						}

					}
				});

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Reset confirmation; the command depends on the model: DY for 12, 808SF for 61 and 109 for
	 * all others, each with reply polling.
	 */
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
	/**
	 * extvalue keeps the last EXT position; deviceInfoCache is the report mode code that
	 * showRadioDialog sends.
	 */
	private int extvalue;
	private String deviceInfoCache;

	/**
	 * centerPhone and centerPhone2 come from the centerPhone and centerPhone2 keys and prefill the
	 * center number and SOS number dialogs.
	 */
	private String centerPhone;
	private String centerPhone2;

	/**
	 * Type of the last command sent; set by sendCommand and showTimeZoneDialog, and read by the
	 * reply timeout and by the poll and code 10 branches of onResponse to choose their message.
	 */
	private String commandType;

	/**
	 * Extension on/off: position 0 is on and 1 off, preselected from extension, and the chosen
	 * position is sent as EXT.
	 */
	private void showExtDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] gpslist = { getResources().getString(R.string.option_on),
				getResources().getString(R.string.option_off) };
		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);
		spinner.setSelection(extension);
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.row_extension))
				.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int select = spinner.getSelectedItemPosition();
								extvalue = select;
								sendCommand("EXT", String.valueOf(extvalue), 1);
							}
						});
	
		dialogBuilder.create();
		dialogBuilder.show();
		
	}

	/**
	 * Photo command. 206 only confirms and sends PIC 1; other models pick a value from 1 to 3, or
	 * only 1, depending on the model and the serial prefix.
	 */
	private void showPictureDialog() {
		if (deviceType == 206) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(R.string.row_take_photo))
					.setMessage(R.string.command_confirm)
					.setNegativeButton(getString(R.string.msg_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.msg_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("PIC", "1", 1);
								}
							});
			dialogBuilder.create();
			dialogBuilder.show();
		} else {

			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			String[] piclist;
			if (deviceType == 221 || deviceType == 222 || deviceType == 223) {
				piclist = new String[1];
				piclist[0] = "1";
			} else if (deviceType == 216 || deviceType == 217 || deviceType == 234) {
				// For 216, 217 and 234, serials starting with 21043 or 97050 get only 1; with no
				// serial the three-item list applies.
				if (deviceCode != null && (deviceCode.indexOf("21043") == 0
						|| deviceCode.indexOf("97050") == 0)) {
					piclist = new String[1];
					piclist[0] = "1";
				} else {
					piclist = new String[3];
					piclist[0] = "1";
					piclist[1] = "2";
					piclist[2] = "3";
				}
			} else if (deviceType == 233 || deviceType == 240) {
				piclist = new String[1];
				piclist[0] = "1";
			} else {
				piclist = new String[3];
				piclist[0] = "1";
				piclist[1] = "2";
				piclist[2] = "3";
			}

			ArrayAdapter<String> picadapt = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, piclist);

			spinner = new Spinner(this);
			spinner.setAdapter(picadapt);
			dialogLayout.addView(spinner);
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(R.string.row_take_photo))
					.setView(dialogLayout)
					.setNegativeButton(getString(R.string.msg_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.msg_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The labels equal the position plus one, so the label shown
									// is the value sent: the third entry sends PIC 3.
									int sel = spinner.getSelectedItemPosition()+1;
									sendCommand("PIC", String.valueOf(sel), 1);
								}
							});
			dialogBuilder.create();
			dialogBuilder.show();
		}
	}

	/**
	 * Restart confirmation. Request code 10 means no reply polling: onResponse only shows the
	 * server's immediate answer.
	 */
	private void confirmReset() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(getResources().getString(R.string.row_restart))
				.setMessage(R.string.restart_confirm)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCommand("RESET", "", 10);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Switch-mode command chosen by model: HFY for 12, 808CF for 61 and 110 for all others, sent
	 * with reply polling.
	 */
	private void confirmSwitchMode() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(
        	getResources().getString(R.string.row_switch_mode))
            .setMessage(R.string.command_confirm)
            .setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deviceType == 12) {
                            sendCommand("HFY", "", 1);
                        } else if (deviceType == 61) {
                            sendCommand("808CF", "", 1);
                        } else {
                            sendCommand("110", "", 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

	/**
	 * Generic on/off spinner used for REMOVE, DON and NON. defIndex is the stored value used as
	 * the starting position (0 on, 1 off), and the chosen position is sent as the parameter.
	 */
	private void showSpinnerDialog(String title, int defIndex, final String cmd) {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		String[] gpslist = { getResources().getString(R.string.option_on),
				getResources().getString(R.string.option_off) };
		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);
		spinner.setSelection(defIndex);
		// 238 gets an extra note appended to the title text.
		if (deviceType == 238) {
			title +="  "+getResources().getString(R.string.watch_removed_note);
		}
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
				.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								defaultStep = spinner
										.getSelectedItemPosition();
								sendCommand(cmd, String.valueOf(defaultStep), 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Report mode radio dialog. Which buttons are added depends on the model, and each button's
	 * code depends on the family: 70 to 89 and 160 to 179 use the two-digit codes 00 to 04, others
	 * use 0 to 2. Buttons not added still exist but cannot be seen or tapped.
	 */
	private void showRadioDialog(final String cmd, int titleIndex){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   postime=new RadioButton(this);     
        postime.setText(R.string.scf_position_time);   
        final RadioButton   posdis=new RadioButton(this);     
        posdis.setText(R.string.scf_position_distance);  
        final RadioButton   posside=new RadioButton(this);     
        posside.setText(R.string.scf_position_side);  
        final RadioButton   posacc=new RadioButton(this);     
        posacc.setText(R.string.scf_position_acc); 
        final  RadioButton   combine=new RadioButton(this);     
        combine.setText(R.string.scf_combined); 
        
        // 74 adds side, acc and combined; 161 adds side and acc; 180 adds side and combined; 73
        // adds all five.
        if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
        	 if(deviceType==73){
        		 radioGroup.addView(postime);  
        	 }
        	 
        	 if(deviceType==71||deviceType==72||deviceType==73){
                 radioGroup.addView(posdis);  
        	 }
        	 if(deviceType==74||deviceType==73||deviceType==166){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
                 radioGroup.addView(combine);
        	 }
        	 
        	 if(deviceType==161||deviceType==162||deviceType==168||deviceType==169){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
        	 }
        }else if((deviceType>=90&&deviceType<100)||(deviceType>=180&&deviceType<200)){
        	 if(deviceType==181||deviceType==180||deviceType==92||deviceType==93){
                 radioGroup.addView(posside);  
        	 }if(deviceType==181||deviceType==90||deviceType==92||deviceType==93||deviceType==91){
                 radioGroup.addView(posacc); 
        	 }
        	 if(deviceType==180){
                 radioGroup.addView(combine); 
        	 }
        }
       
        // savedMode (SCF1) chooses the preselected button; both the two-digit and the one-digit
        // form of each code are accepted.
        if(savedMode.equals("00")){
        	postime.setChecked(true);
        }else if(savedMode.equals("04")){
        	posdis.setChecked(true);
        }else if(savedMode.equals("01")){
        	posside.setChecked(true);
        }else if(savedMode.equals("0")){
        	posside.setChecked(true);
        }else if(savedMode.equals("02")){
        	posacc.setChecked(true);
        }else if(savedMode.equals("1")){
        	posacc.setChecked(true);
        }else if(savedMode.equals("03")){
        	combine.setChecked(true);
        }else if(savedMode.equals("2")){
        	combine.setChecked(true);
        }  
        // Starting from the saved value lets OK resend the current mode when the user changed
        // nothing.
        deviceInfoCache = savedMode;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(postime.isChecked()){
                    		 deviceInfoCache="00";
                    	 }else if(posdis.isChecked()){
                    		 deviceInfoCache="04";
                    	 }else if(posside.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 deviceInfoCache="01";
                    		 }else{
                    			 deviceInfoCache="0";
                    		 }
                    	 }else if(posacc.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 deviceInfoCache="02";
                    		 }else{
                             deviceInfoCache="1";
                    		 }
                    	 }else if(combine.isChecked()){
                    		 // Combined is 03 only for 70 to 89 and 166; other models, including
                    		 // the rest of 160 to 179, send 2.
                    		 if((deviceType>=70&&deviceType<90)||(deviceType==166)){
                    			 deviceInfoCache="03";
                    		 }else{
                             deviceInfoCache="2";
                    		 }
                    	 }
                     }  
             }); 
        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendCommand(cmd, deviceInfoCache, 1);
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	
	/**
	 * Factory reset confirmation; with request code 10, onResponse stops the alert service and
	 * exits the app as soon as the server answers, without looking at the answer.
	 */
	private void confirmFactoryReset() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(getResources().getString(R.string.row_factory_reset))
				.setMessage(R.string.factory_reset_confirm)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCommand("FACTORY", "", 10);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();

	}

	/**
	 * Builds the SendCommandByAPP request. what is the request code that tells onResponse how to
	 * treat the answer: 1 starts reply polling, 10 only shows the result. commandType is stored
	 * first because the reply handling reads it later.
	 */
	private void sendCommand(String commandType, String parameter, int what) {
		this.commandType = commandType;
		ApiRequest query = new ApiRequest(this, what, true,
				"SendCommandByAPP");
		HashMap<String, Object> rawParams = new HashMap<String, Object>();
		// SN is sent empty and Model as 0; the device is identified only by the DeviceID from
		// AppPrefs.
		rawParams.put("SN", "");
		rawParams.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		rawParams.put("CommandType", commandType);
		rawParams.put("Model", 0);
		// parameter is sent as given; callers pass "" for commands without a value and raw user text
		// for the SOS numbers.
		rawParams.put("Paramter", parameter);
		query.setResponseListener(this);
		query.execute(rawParams);
	}
	/**
	 * Same as showSoundOrLedDialog with a longer list of three-option models; handleItemClick
	 * opens it from the row_sound row with type 1, so it sends LSN.
	 */
	private void showLsnLedDialog(final int type, int titleIndex) {
		String[] gpslist;
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		if (deviceType == 211|| deviceType == 227|| deviceType == 230|| deviceType == 215|| deviceType == 232|| deviceType == 238|| deviceType == 217 || deviceType == 233 || deviceType == 240 ||deviceType == 222 || deviceType == 223) {
			gpslist = new String[3];
			gpslist[0] = getResources().getString(R.string.hht_blank);
			gpslist[1] = getResources().getString(R.string.ck400_ldd);
			gpslist[2] = getResources().getString(R.string.ck400_ddd);
		} else {
			gpslist = new String[2];
			gpslist[0] = getResources().getString(R.string.hht_blank);
			gpslist[1] = getResources().getString(R.string.hht_off);
		}

		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);

		if (type == 1)
			spinner.setSelection(savedLsnIndex);
		else
			spinner.setSelection(savedLedIndex);
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (type == 1) {
									lsnIndex = spinner
											.getSelectedItemPosition();
									sendCommand("LSN", String.valueOf(lsnIndex), 1);
								} else {
									ledIndex = spinner
											.getSelectedItemPosition();
									sendCommand("LED", String.valueOf(ledIndex), 1);
								}
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	/**
	 * Report level variant of showRadioDialog: the same buttons per model, but codes 10 to 14 for
	 * 70 to 89 and 160 to 179 and 0 to 2 for others, preselected from defaultNote (SCF0). The
	 * chosen code is kept in lastCommandText.
	 */
	private void showLevelRadioDialog(final String cmd, int titleIndex){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   postime=new RadioButton(this);     
        postime.setText(R.string.scf_position_time);   
        final RadioButton   posdis=new RadioButton(this);     
        posdis.setText(R.string.scf_position_distance);  
        final RadioButton   posside=new RadioButton(this);     
        posside.setText(R.string.scf_position_side);  
        final RadioButton   posacc=new RadioButton(this);     
        posacc.setText(R.string.scf_position_acc); 
        final  RadioButton   combine=new RadioButton(this);     
        combine.setText(R.string.scf_combined); 
        
        if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
        	 if(deviceType==73){
        		 radioGroup.addView(postime);  
        	 }
        	 
        	 if(deviceType==71||deviceType==72||deviceType==73){
                 radioGroup.addView(posdis);  
        	 }
        	 if(deviceType==74||deviceType==73||deviceType==166){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
                 radioGroup.addView(combine);
        	 }
        	 
        	 if(deviceType==161||deviceType==162||deviceType==168||deviceType==169){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
        	 }
        }else if((deviceType>=90&&deviceType<100)||(deviceType>=180&&deviceType<200)){
        	 if(deviceType==181||deviceType==180||deviceType==92||deviceType==93){
                 radioGroup.addView(posside);  
        	 }if(deviceType==181||deviceType==90||deviceType==92||deviceType==93||deviceType==91){
                 radioGroup.addView(posacc); 
        	 }
        	 if(deviceType==180){
                 radioGroup.addView(combine); 
        	 }
        }  
        // SCF0 equal to 12 checks the acc button, and OK without a change sends 12 again.
        if(defaultNote.equals("10")){
        	postime.setChecked(true);
        }else if(defaultNote.equals("14")){
        	posdis.setChecked(true);
        }else if(defaultNote.equals("11")){
        	posside.setChecked(true);
        }else if(defaultNote.equals("0")){
        	posside.setChecked(true);
        }else if(defaultNote.equals("12")){
        	posacc.setChecked(true);
        }else if(defaultNote.equals("1")){
        	posacc.setChecked(true);
        }else if(defaultNote.equals("13")){
        	combine.setChecked(true);
        }else if(defaultNote.equals("2")){
        	combine.setChecked(true);
        }  
        lastCommandText = defaultNote;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(postime.isChecked()){
                    		 lastCommandText="10";
                    	 }else if(posdis.isChecked()){
                    		 lastCommandText="14";
                    	 }else if(posside.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 lastCommandText="11";
                    		 }else{
                    			 lastCommandText="0";
                    		 }
                    	 }else if(posacc.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 lastCommandText="12";
                    		 }else{
                    			 lastCommandText="1";
                    		 }
                    	 }else if(combine.isChecked()){
                    		 // Combined is 13 only for 70 to 89 and 166; other models send 2.
                    		 if((deviceType>=70&&deviceType<90)||(deviceType==166)){
                    			 lastCommandText="13";
                    		 }else{
                    			 lastCommandText="2";
                    		 }
                    	 }
                     }  
             });  
        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendCommand(cmd, lastCommandText, 1);
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	/**
	 * Profile choice from 1 to 4; profile 4 is left out for model 255. The value is kept as text
	 * in deviceStatusText and sent as PROFILE.
	 */
	private void showProfileDialog(){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   profile1=new RadioButton(this);     
        profile1.setText(R.string.profile_1);   
        radioGroup.addView(profile1); 
        final RadioButton   profile2=new RadioButton(this);     
        profile2.setText(R.string.profile_2); 
        radioGroup.addView(profile2); 
        final RadioButton   profile3=new RadioButton(this);     
        profile3.setText(R.string.profile_3); 
        radioGroup.addView(profile3);
        final RadioButton   profile4=new RadioButton(this);     
        profile4.setText(R.string.profile_4); 
        if(deviceType!=255){
        	 radioGroup.addView(profile4); 
        }
        // With no PROFILE value nothing is preselected and deviceStatusText stays empty, so OK
        // sends nothing until the user picks a profile. A value other than 1 to 4 preselects
        // profile 1.
        deviceStatusText="";
        if(pendingNumber!=null&&pendingNumber.length()>0){
        	if(pendingNumber.equals("1")){
        		radioGroup.check(profile1.getId());
        		deviceStatusText="1";
        	}else if(pendingNumber.equals("2")){
        		radioGroup.check(profile2.getId());
        		deviceStatusText="2";
        	}else if(pendingNumber.equals("3")){
        		radioGroup.check(profile3.getId());
        		deviceStatusText="3";
        	}else if(pendingNumber.equals("4")){
        		radioGroup.check(profile4.getId());
        		deviceStatusText="4";
        	}else{
          		 radioGroup.check(profile1.getId());
          		deviceStatusText="1";
        	}
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(profile1.isChecked()){
                    		 deviceStatusText="1";
                    	 }else if(profile2.isChecked()){
                    		 deviceStatusText="2";
                    	 }else if(profile3.isChecked()){
                    		 deviceStatusText="3";
                    	 }else if(profile4.isChecked()){
                    		 deviceStatusText="4";
                    	 }
                     }  
             });
        dialogLayout.addView(radioGroup); 
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.row_profile))

                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// pendingMessage keeps the profile last sent.
                            	if(deviceStatusText != null && deviceStatusText.length() > 0){
                            		pendingMessage = deviceStatusText;
                                    sendCommand("PROFILE", pendingMessage, 1);
                            	}
                                
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	/**
	 * Single number dialog for the first SOS number, prefilled from centerPhone; cmd is S2 from
	 * handleItemClick. An empty field is sent as an empty parameter.
	 */
	private void showSos1Dialog(final String cmd, int titleIndex){
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(this);  

		editText.setHint("SOS1");
		editText.setFocusable(true);		
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setText(centerPhone);

		dialogLayout.addView(editText);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								centerNumber = editText.getText().toString();
								sendCommand(cmd, centerNumber, 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	/**
	 * Second SOS number dialog, prefilled from centerPhone2 and sent with cmd, which
	 * handleItemClick passes as S28.
	 */
	private void showSos2Dialog(final String cmd, int titleIndex){
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(this);  

		editText.setHint("SOS2");
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setText(centerPhone2);

		dialogLayout.addView(editText);

	    dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								lastActionText = editText.getText().toString();
								sendCommand(cmd, lastActionText, 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

    /**
     * Request code for TimingSwitch; onActivityResult reloads the settings when that screen
     * returns OK.
     */
    private static final int REQUEST_SPOF = 3;
    /**
     * Time zone waiting for the server's confirmation; copied into timeZone when the time zone
     * reply reports 2005.
     */
    private String defaultTimeZone;

    // Saved time range, comma separated
    private String sosNumbers;





    // ------------------------------------------------------------------------
    // Dialog and command methods related to sending commands
    // ------------------------------------------------------------------------

    private void showEditDialog(String command, int titleIndex) {
        // Three-number dialog sent as command (SOS or S8 from handleItemClick) with the entries
        // comma-joined. The third field is prefilled from the language field, which holds the
        // server's sos3 value.
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // First editable field - prefilled with the first saved number
        editText = new EditText(this);
        editText.setHint(R.string.contactnumber);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(savedSosNumber1);
        dialogLayout.addView(editText);

        // Second editable field - prefilled with the second saved number
        inputField2 = new EditText(this);
        inputField2.setHint(R.string.contactnumber);
        inputField2.setFocusable(true);
        inputField2.setInputType(InputType.TYPE_CLASS_PHONE);
        inputField2.setText(savedSosNumber2);
        dialogLayout.addView(inputField2);

        // Third editable field - prefilled with the third saved value
        inputField3 = new EditText(this);
        inputField3.setHint(R.string.contactnumber);
        inputField3.setFocusable(true);
        inputField3.setInputType(InputType.TYPE_CLASS_PHONE);
        inputField3.setText(language);
        dialogLayout.addView(inputField3);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex))
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the three entries in firstNumber, deviceId and lastNumber, overwriting
                        // what these fields held before. Empty fields still keep their slot, e.g.
                        // "123,,".
                        firstNumber = editText.getText().toString();
                        deviceId = inputField2.getText().toString();
                        lastNumber = inputField3.getText().toString();

                        // Combine with commas
                        String combined = firstNumber + "," + deviceId + "," + lastNumber;
                        sendCommand(command, combined, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Time range dialog for the SPOF value, such as 08:00,20:00. Both fields open a 24-hour time
     * picker instead of the keyboard. The right button sends SPOF with the range and the left one
     * sends SPOFOFF with the same range.
     */
    private void showTimeRangeDialog() {
        String[] timeValues = null;
        // Only a saved value longer than four characters is split; shorter or missing values leave
        // both fields empty.
        if (sosNumbers != null && sosNumbers.length() > 4) {
            timeValues = sosNumbers.split(",");
        }

        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 0, 0);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(20, 0, 0, 0);

        // First period label
        LinearLayout firstLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams firstLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(firstLabelContainer, firstLabelParams);

        TextView firstPeriodLabel = new TextView(this);
        firstPeriodLabel.setText(getResources().getString(R.string.firstperiod));
        firstLabelContainer.addView(firstPeriodLabel, layoutParams);

        // First period input
        LinearLayout secondLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams secondLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(secondLabelContainer, secondLabelParams);

        inputField2 = new EditText(this);
        inputField2.setHint(getResources().getString(R.string.firstperiod));
        inputField2.setCursorVisible(false); // Prevent cursor
        inputField2.setFocusable(false);
        inputField2.setFocusableInTouchMode(false);
        // The field under the first label gets the second saved part and the one under the second
        // label the first part; both buttons send editText first, so an unchanged dialog sends the
        // parts in their saved order.
        if (timeValues != null && timeValues.length >= 2) {
            inputField2.setText(timeValues[1]);
        }
        secondLabelContainer.addView(inputField2, inputParams);

        // Second period label
        LinearLayout thirdLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams thirdLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(thirdLabelContainer, thirdLabelParams);

        TextView secondPeriodLabel = new TextView(this);
        secondPeriodLabel.setText(getResources().getString(R.string.secondperiod));
        thirdLabelContainer.addView(secondPeriodLabel, layoutParams);

        // Second period input
        LinearLayout timeInputContainer = new LinearLayout(this);
        LinearLayout.LayoutParams timeInputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeInputParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(timeInputContainer, timeInputParams);

        editText = new EditText(this);
        editText.setHint(getResources().getString(R.string.secondperiod));
        editText.setCursorVisible(false); // Make non-editable but clickable
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        if (timeValues != null && timeValues.length >= 1) {
            editText.setText(timeValues[0]);
        }
        timeInputContainer.addView(editText, inputParams);

        // Time picker logic
        View.OnClickListener timePickerListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener is shared by both fields; v tells which one was tapped, and the
                // picked time is written back into that field.
                final EditText field = (EditText) v;
                try {
                    // An empty or unreadable field throws ParseException; the catch starts the
                    // picker at 00:00 of the current day instead.
                    Date date = timeFormat.parse(field.getText().toString());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Date fallback = new Date();
                    fallback.setHours(0);
                    fallback.setMinutes(0);
                    fallback.setSeconds(0);
                    calendar.setTime(fallback);
                }
                new TimePickerDialog(
                        Setting.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                view.clearFocus();
                                calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                                calendar.set(Calendar.MINUTE, view.getCurrentMinute());
                                // Picking hour 7 and minute 5 writes 07:05.
                                field.setText(timeFormat.format(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true).show();
            }
        };

        editText.setOnClickListener(timePickerListener);
        inputField2.setOnClickListener(timePickerListener);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.swithtime)
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.swithclose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the shown range, built as the positive button builds it.
                        responseStatus = editText.getText().toString() + "," + inputField2.getText().toString() + "," + "," + "";
                        sendCommand("SPOFOFF", responseStatus, 1);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.swithon), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String period1Start = editText.getText().toString();
                        String period1End = inputField2.getText().toString();
                        responseStatus = period1Start + "," + period1End + "," + "," + "";
                        sendCommand("SPOF", responseStatus, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Font size: position 0 is standard and 1 big, preselected from fonMode and sent as FON.
     */
    private void showFontDialog() {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String[] fontOptions = {
                getResources().getString(R.string.standard),
                getResources().getString(R.string.bigfont)
        };
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fontOptions);
        spinner = new Spinner(this);
        spinner.setAdapter(fontAdapter);
        spinner.setSelection(fonMode);
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.adjustfont)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastStatusCode = spinner.getSelectedItemPosition();
                        sendCommand("FON", String.valueOf(lastStatusCode), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Time zone chooser. The display names and deviceNameList are matched by index, so an entry
     * added to one list needs one at the same index in the other. The choice goes to
     * UpdateDeviceTimeZone with request code 3, not through sendCommand.
     */
    private void showTimeZoneDialog() {
        String[] timeZones = {
                "(UTC-12:00) International Date Line West",
                "(UTC-11:00) Coordinated Universal Time-11",
                "(UTC-10:00) Hawaii",
                "(UTC-09:00) Alaska",
                "(UTC-08:00) Baja California",
                "(UTC-08:00) Pacific Time (US & Canada)",
                "(UTC-07:00) Arizona",
                "(UTC-07:00) Chihuahua, La Paz, Mazatlan",
                "(UTC-07:00) Mountain Time (US &amp; Canada)",
                "(UTC-06:00) Central America",
                "(UTC-06:00) Central Time (US & Canada)",
                "(UTC-06:00) Guadalajara, Mexico City, Monterrey",
                "(UTC-06:00) Saskatchewan",
                "(UTC-05:00) Bogota, Lima, Quito",
                "(UTC-05:00) Eastern Time (US & Canada)",
                "(UTC-05:00) Indiana (East)",
                "(UTC-04:30) Caracas",
                "(UTC-04:00) Asuncion",
                "(UTC-04:00) Atlantic Time (Canada)",
                "(UTC-04:00) Cuiaba",
                "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan",
                "(UTC-04:00) Santiago",
                "(UTC-03:30) Newfoundland",
                "(UTC-03:00) Brasilia",
                "(UTC-03:00) Buenos Aires",
                "(UTC-03:00) Cayenne, Fortaleza",
                "(UTC-03:00) Greenland",
                "(UTC-03:00) Montevideo",
                "(UTC-03:00) Salvador",
                "(UTC-02:00) Coordinated Universal Time-02",
                "(UTC-02:00) Mid-Atlantic",
                "(UTC-01:00) Azores",
                "(UTC-01:00) Cape Verde Is.",
                "(UTC) Casablanca",
                "(UTC) Coordinated Universal Time",
                "(UTC) Dublin, Edinburgh, Lisbon, London",
                "(UTC) Monrovia, Reykjavik",
                "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna",
                "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
                "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris",
                "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb",
                "(UTC+01:00) West Central Africa",
                "(UTC+01:00) Windhoek",
                "(UTC+02:00) Amman",
                "(UTC+02:00) Athens, Bucharest",
                "(UTC+02:00) Beirut",
                "(UTC+02:00) Cairo",
                "(UTC+02:00) Damascus",
                "(UTC+02:00) Harare, Pretoria",
                "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
                "(UTC+02:00) Istanbul",
                "(UTC+02:00) Jerusalem",
                "(UTC+02:00) Nicosia",
                "(UTC+03:00) Baghdad",
                "(UTC+03:00) Kaliningrad, Minsk",
                "(UTC+03:00) Kuwait, Riyadh",
                "(UTC+03:00) Nairobi",
                "(UTC+03:30) Tehran",
                "(UTC+04:00) Abu Dhabi, Muscat",
                "(UTC+04:00) Baku",
                "(UTC+04:00) Moscow, St. Petersburg, Volgograd",
                "(UTC+04:00) Port Louis",
                "(UTC+04:00) Tbilisi",
                "(UTC+04:00) Yerevan",
                "(UTC+04:30) Kabul",
                "(UTC+05:00) Islamabad, Karachi",
                "(UTC+05:00) Tashkent",
                "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi",
                "(UTC+05:30) Sri Jayawardenepura",
                "(UTC+05:45) Kathmandu",
                "(UTC+06:00) Astana",
                "(UTC+06:00) Dhaka",
                "(UTC+06:00) Ekaterinburg",
                "(UTC+06:30) Yangon (Rangoon)",
                "(UTC+07:00) Bangkok, Hanoi, Jakarta",
                "(UTC+07:00) Novosibirsk",
                "(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi",
                "(UTC+08:00) Krasnoyarsk",
                "(UTC+08:00) Kuala Lumpur, Singapore",
                "(UTC+08:00) Perth",
                "(UTC+08:00) Taipei",
                "(UTC+08:00) Ulaanbaatar",
                "(UTC+09:00) Irkutsk",
                "(UTC+09:00) Osaka, Sapporo, Tokyo",
                "(UTC+09:00) Seoul",
                "(UTC+09:30) Adelaide",
                "(UTC+09:30) Darwin",
                "(UTC+10:00) Brisbane",
                "(UTC+10:00) Canberra, Melbourne, Sydney",
                "(UTC+10:00) Guam, Port Moresby",
                "(UTC+10:00) Hobart",
                "(UTC+10:00) Yakutsk",
                "(UTC+11:00) Solomon Is., New Caledonia",
                "(UTC+11:00) Vladivostok",
                "(UTC+12:00) Auckland, Wellington",
                "(UTC+12:00) Coordinated Universal Time+12",
                "(UTC+12:00) Fiji",
                "(UTC+12:00) Magadan",
                "(UTC+12:00) Petropavlovsk-Kamchatsky - Old",
                "(UTC+13:00) Nuku&#39;alofa",
                "(UTC+13:00) Samoa"
        };

        // Time zone identifiers matching the display names above
        deviceNameList = Arrays.asList("Dateline Standard Time", "UTC-11", "Hawaiian Standard Time", "Alaskan Standard Time", "Pacific Standard Time (Mexico)", "Pacific Standard Time", "US Mountain Standard Time", "Mountain Standard Time (Mexico)", "Mountain Standard Time", "Central America Standard Time", "Central Standard Time", "Central Standard Time (Mexico)", "Canada Central Standard Time", "SA Pacific Standard Time", "Eastern Standard Time", "US Eastern Standard Time", "Venezuela Standard Time", "Paraguay Standard Time", "Atlantic Standard Time", "Central Brazilian Standard Time", "SA Western Standard Time", "Pacific SA Standard Time", "Newfoundland Standard Time", "E. South America Standard Time", "Argentina Standard Time", "SA Eastern Standard Time", "Greenland Standard Time", "Montevideo Standard Time", "Bahia Standard Time", "UTC-02", "Mid-Atlantic Standard Time", "Azores Standard Time", "Cape Verde Standard Time", "Morocco Standard Time", "UTC", "GMT Standard Time", "Greenwich Standard Time", "W. Europe Standard Time", "Central Europe Standard Time", "Romance Standard Time", "Central European Standard Time", "W. Central Africa Standard Time", "Namibia Standard Time", "Jordan Standard Time", "GTB Standard Time", "Middle East Standard Time", "Egypt Standard Time", "Syria Standard Time", "South Africa Standard Time", "FLE Standard Time", "Turkey Standard Time", "Israel Standard Time", "E. Europe Standard Time", "Arabic Standard Time", "Kaliningrad Standard Time", "Arab Standard Time", "E. Africa Standard Time", "Iran Standard Time", "Arabian Standard Time", "Azerbaijan Standard Time", "Russian Standard Time", "Mauritius Standard Time", "Georgian Standard Time", "Caucasus Standard Time", "Afghanistan Standard Time", "Pakistan Standard Time", "West Asia Standard Time", "India Standard Time", "Sri Lanka Standard Time", "Nepal Standard Time", "Central Asia Standard Time", "Bangladesh Standard Time", "Ekaterinburg Standard Time", "Myanmar Standard Time", "SE Asia Standard Time", "N. Central Asia Standard Time", "China Standard Time", "North Asia Standard Time", "Singapore Standard Time", "W. Australia Standard Time", "Taipei Standard Time", "Ulaanbaatar Standard Time", "North Asia East Standard Time", "Tokyo Standard Time", "Korea Standard Time", "Cen. Australia Standard Time", "AUS Central Standard Time", "E. Australia Standard Time", "AUS Eastern Standard Time", "West Pacific Standard Time", "Tasmania Standard Time", "Yakutsk Standard Time", "Central Pacific Standard Time", "Vladivostok Standard Time", "New Zealand Standard Time", "UTC+12", "Fiji Standard Time", "Magadan Standard Time", "Kamchatka Standard Time", "Tonga Standard Time", "Samoa Standard Time");

        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeZones);
        spinner = new Spinner(this);
        spinner.setAdapter(timeZoneAdapter);
        // Set the default selection based on saved device time zone; an unlisted one keeps the
        // first entry
        spinner.setSelection(Math.max(0, deviceNameList.indexOf(timeZone)));
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.setdevicetimezone)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commandType = "UpdateDeviceTimeZone";
                        // Kept until the server answers; onResponse copies it into timeZone only
                        // for state 2005, so a failed update leaves timeZone unchanged.
                        defaultTimeZone = deviceNameList.get(spinner.getSelectedItemPosition());

                        // The third ApiRequest argument here is the api_version string resource.
                        ApiRequest api = new ApiRequest(Setting.this, 3, (String) getResources().getText(R.string.api_version), "UpdateDeviceTimeZone");
                        HashMap<String, Object> data = new HashMap<>();

                        data.put("DeviceID", AppPrefs.getInstance(Setting.this).getDeviceId());
                        data.put("TimeZone", deviceNameList.get(spinner.getSelectedItemPosition()));

                        api.setResponseListener(Setting.this);
                        api.execute(data);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }





    /**
     * Opens TimingSwitch with the two saved SPOF4G values; request code 3 makes onActivityResult
     * reload the settings when it returns OK.
     */
    private void openTimingSwitch() {
        Intent intent = new Intent(this, TimingSwitch.class);
        intent.putExtra("SPOF4GGJ", defaultAlarm);
        intent.putExtra("SPOF4GKJ", defaultAlarmBackup);
        startActivityForResult(intent, REQUEST_SPOF);
    }

    /**
     * Temperature request confirmation; sends GETTEMP with reply polling.
     */
    private void showGetTempDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.info_upgrade).setMessage(R.string.info_showWarn)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("GETTEMP", "", 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Upload interval dialog. The spinner shows named intervals but the command carries seconds:
     * positions map to 60, 600, 3600 and 43200, and for 202, 156 and 211 also to 21600 and to
     * 65000 for sleep.
     */
    private void showIntervalDialog(String command, int titleIndex) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // Prepare options array based on device type
        String[] intervalOptions;
        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
            intervalOptions = new String[]{
                    getResources().getString(R.string.sleep),  // 0 = sleep
                    getResources().getString(R.string.mins1),  // 1 = 1 min
                    getResources().getString(R.string.min10),  // 2 = 10 min
                    getResources().getString(R.string.hour1),  // 3 = 1 hour
                    getResources().getString(R.string.hours6), // 4 = 6 hours
                    getResources().getString(R.string.hours12)  // 5 = 12 hours
            };
        } else {
            intervalOptions = new String[]{
                    getResources().getString(R.string.mins1),  // 0
                    getResources().getString(R.string.min10),  // 1
                    getResources().getString(R.string.hour1),  // 2
                    getResources().getString(R.string.hours12) // 3
            };
        }

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalOptions);
        spinner = new Spinner(this);
        spinner.setAdapter(intervalAdapter);

        // Pre-select the spinner based on current defaultRetryCount
        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
            // Reverse mapping from the saved seconds to a position; a value not listed, such as
            // the starting 30, leaves the first entry selected.
            switch (defaultRetryCount) {
                case 60: spinner.setSelection(1); break;
                case 600: spinner.setSelection(2); break;
                case 3600: spinner.setSelection(3); break;
                case 21600: spinner.setSelection(4); break;
                case 43200: spinner.setSelection(5); break;
                case 65000: spinner.setSelection(0); break;
            }
        } else {
            switch (defaultRetryCount) {
                case 60: spinner.setSelection(0); break;
                case 600: spinner.setSelection(1); break;
                case 3600: spinner.setSelection(2); break;
                case 43200: spinner.setSelection(3); break;
            }
        }
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On 202, position 3 (one hour) becomes 3600 and is sent as UPLOAD 3600 or
                        // D1 3600, depending on the command passed in.
                        defaultTimeout = spinner.getSelectedItemPosition();
                        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
                            switch (defaultTimeout) {
                                case 0: defaultTimeout = 65000; break;   // sleeping
                                case 1: defaultTimeout = 60; break;
                                case 2: defaultTimeout = 600; break;
                                case 3: defaultTimeout = 3600; break;
                                case 4: defaultTimeout = 21600; break;
                                case 5: defaultTimeout = 43200; break;
                                default: defaultTimeout = 30; break;
                            }
                        } else {
                            switch (defaultTimeout) {
                                case 0: defaultTimeout = 60; break;
                                case 1: defaultTimeout = 600; break;
                                case 2: defaultTimeout = 3600; break;
                                case 3: defaultTimeout = 43200; break;
                            }
                        }
                        sendCommand(command, String.valueOf(defaultTimeout), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * appLockWindow holds APPLOCKWI; fallbackModel holds the horn key and preselects
     * showHornDialog; clockHour, clockMinute and clockWeek hold TAKEPILLS1 to TAKEPILLS3 with
     * commas turned into dashes.
     */
    private int appLockWindow;
    EditText inputField1;
    private String deviceImgUrl;
    private Map<Integer, Integer> iconMap;
    private int fallbackModel;
    private String clockHour = "";
    private String clockMinute = "";
    private String clockWeek = "";
    private int commandTimeout;
    private Handler progressDismissHandler;
    private Handler refreshHandler;
    private int msgSuccess;
    private int msgFailure;

    /**
     * Horn on/off: fallbackModel 1 selects the second option and any other value the first. The
     * chosen position is sent as HORN.
     */
    private void showHornDialog() {
        this.dialogLayout = new LinearLayout(this);
        this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
        
        String[] options = {
            this.getResources().getString(R.string.hht_blank), 
            this.getResources().getString(R.string.hht_off)
        };
        
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
        this.spinner = new Spinner(this);
        this.spinner.setAdapter(spinnerAdapter);
        
        // Set selection based on fallbackModel
        if (this.fallbackModel == 0) {
            this.spinner.setSelection(0);
        } else {
            if (this.fallbackModel == 1) {
                this.spinner.setSelection(1);
            } else {
                this.spinner.setSelection(0);
            }
        }
        
        this.dialogLayout.addView(this.spinner);
        
        // Build dialog
        this.dialogBuilder = new AlertDialog.Builder(this);
        
        this.dialogBuilder.setTitle(this.getResources().getString(R.string.row_horn))
                    .setView(this.dialogLayout)
                    .setNegativeButton(this.getString(R.string.msg_cancel), 
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                    .setPositiveButton(this.getString(R.string.msg_ok), 
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                Setting.this.sendCommand("HORN", 
                                    String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                            }
                        });
        
        // Create and show dialog
        this.dialogBuilder.create();
        this.dialogBuilder.show();
    }
    
	/**
	 * Routes a row tap to its dialog or screen by the title ID stored at that position, not by the
	 * position itself, so rows can move in onCreate without changing what they open. Models
	 * outside both handled groups ignore taps.
	 */
	private void handleItemClick(int position) {
        // Local copy shadowing the field; the value is the same.
        int deviceType = this.deviceType;
        
        // 定义设备类型判断条件
        boolean isType70to90 = deviceType >= 70 && deviceType < 90;
        boolean isType160to180 = deviceType >= 160 && deviceType < 180;
        boolean isSpecialType = deviceType == 12 || deviceType == 150 || deviceType == 152 || 
                               deviceType == 225 || deviceType == 156 || deviceType == 159 || 
                               deviceType == 234 || deviceType == 201 || deviceType == 202 ||
                               deviceType == 203 || deviceType == 204 || deviceType == 216 ||
                               deviceType == 206 || deviceType == 207 || deviceType == 154 ||
                               deviceType == 62 || deviceType == 60 || deviceType == 61 ||
                               deviceType == 211 || deviceType == 212 || deviceType == 231 ||
                               deviceType == 243 || deviceType == 245 || deviceType == 246 ||
                               deviceType == 213 || deviceType == 214 || deviceType == 237 ||
                               deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                               deviceType == 227 || deviceType == 230 || deviceType == 217 ||
                               deviceType == 233 || deviceType == 240 || deviceType == 218 ||
                               deviceType == 242 || deviceType == 219 || deviceType == 236 ||
                               deviceType == 239 || deviceType == 244 || deviceType == 220 ||
                               deviceType == 226 || deviceType == 221 || deviceType == 222 ||
                               deviceType == 223 || deviceType == 224;
        
        // Integer.equals with an int resource ID boxes the int, so these tests compare values. The
        // first matching branch wins.
        if (isType70to90 || isType160to180 || isSpecialType) {
            // 按列表项的标题资源 ID 分发
            if (this.titleIds.get(position).equals(R.string.row_device_info)) {
                // 跳转到设备信息页面
                Intent intent = new Intent();
                intent.setClass(this, DeviceInfo.class);
                this.startActivity(intent);
                
            } else if (this.titleIds.get(position).equals(R.string.row_password)) {
                // 跳转到密码页面
                Intent intent = new Intent();
                intent.setClass(this, Password.class);
                this.startActivity(intent);
                
            } else if (this.titleIds.get(position).equals(R.string.row_upload_interval)) {
                // Listed models send UPLOAD and the others D1; both take seconds from
                // showIntervalDialog.
                boolean needUploadInterval = deviceType == 150 || deviceType == 152 || deviceType == 225 || 
                                           deviceType == 156 || deviceType == 234 || deviceType == 159 || 
                                           deviceType == 201 || deviceType == 202 || deviceType == 203 || 
                                           deviceType == 204 || deviceType == 216 || deviceType == 206 || 
                                           deviceType == 207 || deviceType == 227 || deviceType == 230 || 
                                           deviceType == 232 || deviceType == 238 || deviceType == 154 || 
                                           deviceType == 211 || deviceType == 212 || deviceType == 231 || 
                                           deviceType == 243 || deviceType == 245 || deviceType == 246 ||
                                           deviceType == 213 || deviceType == 214 || deviceType == 215 || 
                                           deviceType == 177 || deviceType == 218 || deviceType == 242 || 
                                           deviceType == 219 || deviceType == 220 || deviceType == 236 || 
                                           deviceType == 239 || deviceType == 244 || deviceType == 226 || 
                                           deviceType == 237 || deviceType == 221 || deviceType == 224;
                                           
                if (needUploadInterval) {
                    this.showIntervalDialog("UPLOAD", position);
                } else {
                    this.showIntervalDialog("D1", position);
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_phone_book)) {
                // 电话簿逻辑
                boolean useNewPhoneBook = deviceType == 204 || deviceType == 216 || deviceType == 234 || 
                                        deviceType == 217 || deviceType == 233 || deviceType == 240 || 
                                        deviceType == 219 || deviceType == 236 || deviceType == 239 || 
                                        deviceType == 244 || deviceType == 220 || deviceType == 222 || 
                                        deviceType == 223 || deviceType == 224;
                
                // The newer phone book screen gets the dash-joined defaultText and the image URL;
                // the older one gets dhbId. Request code 0 makes onActivityResult send the
                // returned list as PHB.
                Intent phoneBookIntent;
                if (useNewPhoneBook) {
                    phoneBookIntent = new Intent(this, PhoneBook2.class);
                    phoneBookIntent.putExtra("dhb", this.defaultText);
                    phoneBookIntent.putExtra("imgUrl", this.deviceImgUrl);
                } else {
                    phoneBookIntent = new Intent(this, PhoneBook.class);
                    phoneBookIntent.putExtra("dhb", this.dhbId);
                }
                this.startActivityForResult(phoneBookIntent, 0);
                
            } else if (this.titleIds.get(position).equals(R.string.swithtime)) {
                // Listed models edit the range inline in showTimeRangeDialog; the rest open
                // TimingSwitch.
                boolean noSwitch = deviceType == 227 || deviceType == 230 || deviceType == 211 || 
                                 deviceType == 154 || deviceType == 218 || deviceType == 221 || deviceType == 242;
                if (noSwitch) {
                    this.showTimeRangeDialog();
                } else {
                    this.openTimingSwitch();
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_sos_center)
                    || this.titleIds.get(position).equals(R.string.row_sos_numbers)) {
                // Both SOS rows open showEditDialog; the listed models send SOS and the others S8.
                boolean noSoS = deviceType == 154 || deviceType == 156 || deviceType == 233 || 
                              deviceType == 240 || deviceType == 159 || deviceType == 201 || 
                              deviceType == 202 || deviceType == 203 || deviceType == 204 || 
                              deviceType == 216 || deviceType == 206 || deviceType == 207 || 
                              deviceType == 211 || deviceType == 212 || deviceType == 231 || 
                              deviceType == 243 || deviceType == 245 || deviceType == 246 || 
                              deviceType == 213 || deviceType == 214 || deviceType == 215 || 
                              deviceType == 217 || deviceType == 234 || deviceType == 232 || 
                              deviceType == 238 || deviceType == 227 || deviceType == 230 || 
                              deviceType == 218 || deviceType == 242 || deviceType == 219 || 
                              deviceType == 236 || deviceType == 239 || deviceType == 244 || 
                              deviceType == 220 || deviceType == 237 || deviceType == 226 || 
                              deviceType == 221 || deviceType == 222 || deviceType == 150 || 
                              deviceType == 152 || deviceType == 225 || deviceType == 223 || 
                              deviceType == 224;
                              
                if (noSoS) {
                    this.showEditDialog("SOS", position);
                } else {
                    this.showEditDialog("S8", position);
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_sos_number_1)) {
                this.showSos1Dialog("S2", position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_sos_number_2)) {
                this.showSos2Dialog("S28", position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_answer_mode)) {
                // Listed models get the two-choice auto or manual dialog; others the three-choice
                // one.
                boolean useDirectAnswer = deviceType == 220 || deviceType == 236 || deviceType == 239 || 
                                        deviceType == 244 || deviceType == 216 || deviceType == 234 || 
                                        deviceType == 224 || deviceType == 226 || deviceType == 237;
                                        
                if (useDirectAnswer) {
                    this.showSimpleAnswerDialog(position);
                } else {
                    this.showAnswerDialog(position);
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_report_level)) {
                // 62 sends 111; 60 and 61 fall through to 808SF; every other model returns right
                // after opening the SCF0 dialog.
                if (deviceType == 62) {
                    this.showLevelRadioDialog("111", position);
                } else {
                    if (deviceType != 60) {
                        if (deviceType != 61) {
                            this.showLevelRadioDialog("SCF0", position);
                            return;
                        }
                    }
                    this.showLevelRadioDialog("808SF", position);
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_report_mode)) {
                // Report mode: 62 uses showRadioDialog with 112 and most models showRadioDialog
                // with SCF1, but 60 and 61 use showLevelRadioDialog with 808CF, so their codes
                // come from defaultNote and the 10 to 14 set.
                if (deviceType == 62) {
                    this.showRadioDialog("112", position);
                } else {
                    if (deviceType != 60) {
                        if (deviceType != 61) {
                            this.showRadioDialog("SCF1", position);
                            return;
                        }
                    }
                    this.showLevelRadioDialog("808CF", position);
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_work_mode)) {
                this.showModDialog(position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_locate)) {
                // Locate is sent with request code 10, so there is no reply polling.
                this.sendCommand("LOC", "", 10);
                
            } else if (this.titleIds.get(position).equals(R.string.setdevicetimezone)) {
                this.showTimeZoneDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_watch_removed_alarm)) {
                // removeValue starts at 1, so the spinner opens on that value until something
                // updates it.
                this.showSpinnerDialog(this.getResources().getString(R.string.row_watch_removed_alarm), 
                                      this.removeValue, "REMOVE");
                
            } else if (this.titleIds.get(position).equals(R.string.row_power_off)) {
                this.showPowerOffDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_restart)) {
                this.confirmReset();
                
            } else if (this.titleIds.get(position).equals(R.string.row_take_photo)) {
                this.showPictureDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.adjustfont)) {
                this.showFontDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.hht_get_mode)) {
                this.showLzDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.ck700_monitor_title)) {
                this.showMonitorTitleDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_do_not_disturb)) {
                this.showDndDialog(R.string.row_do_not_disturb);
                
            } else if (this.titleIds.get(position).equals(R.string.row_do_not_disturb_2)) {
                this.showDndDialog(R.string.row_do_not_disturb_2);
                
            } else if (this.titleIds.get(position).equals(R.string.row_mileage_unit)) {
                this.showLagDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.hht_sos_title)) {
                this.showSosDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_center_number)) {
                this.showCenterDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_sound)) {
                // Sound opens showLsnLedDialog, sound mode showSoundOrLedDialog and light
                // showLsnLedDialog2 with type 2, which sends LED.
                this.showLsnLedDialog(1, position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_sound_mode)) {
                this.showSoundOrLedDialog(1, position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_temperature)) {
                this.showGetTempDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_profile)) {
                this.showProfileDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_light)) {
                this.showLsnLedDialog2(2, position);
                
            } else if (this.titleIds.get(position).equals(R.string.row_horn)) {
                this.showHornDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_extension)) {
                this.showExtDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_gprs)) {
                this.showGprsDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.hht_reset_device)) {
                this.showResetDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_switch_mode)) {
                this.confirmSwitchMode();
                
            } else if (this.titleIds.get(position).equals(R.string.msg_ingset)) {
                this.showRingtoneDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.hht_findCall_title)) {
                this.showFindConfirmDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.hht_find_title)) {
                // For the listed types this row opens the same ringtone dialog as the R.string.msg_ingset
                // row. Other types get the find dialog.
                boolean useRadioDialog = deviceType == 215 || deviceType == 232 || deviceType == 238 || 
                                       deviceType == 227 || deviceType == 230;
                if (useRadioDialog) {
                    this.showRingtoneDialog();
                } else {
                    this.showFindDialog();
                }
                
            } else if (this.titleIds.get(position).equals(R.string.row_reminders)) {
                // This row and the R.string.row_reminders_2 row open Clock the same way, with type 1 and request
                // code 1. The result handler cannot tell which row started it.
                Intent intent6 = new Intent(this, Clock.class);
                intent6.putExtra("clock", this.clockValue);
                intent6.putExtra("type", 1);
                this.startActivityForResult(intent6, 1);
                
            } else if (this.titleIds.get(position).equals(R.string.row_reminders_2)) {
                Intent intent7 = new Intent(this, Clock.class);
                intent7.putExtra("clock", this.clockValue);
                intent7.putExtra("type", 1);
                this.startActivityForResult(intent7, 1);
                
            } else if (this.titleIds.get(position).equals(R.string.row_power_schedule)) {
                Intent intent8 = new Intent(this, Clock.class);
                intent8.putExtra("type", 2);

                // Listed models pass the three TAKEPILLS values comma-joined, such as
                // 08-00,12-00,18-00; others pass drinkremind. Request code 2 makes
                // onActivityResult send the result as SPOF4G.
                boolean useNewClock = deviceType == 204 || deviceType == 216 || deviceType == 234 ||
                                    deviceType == 213 || deviceType == 214 || deviceType == 236 || 
                                    deviceType == 239 || deviceType == 244 || deviceType == 220 || 
                                    deviceType == 226 || deviceType == 237 || deviceType == 221 || 
                                    deviceType == 224;
                
                if (useNewClock) {
                    // 创建时间字符串
                    String timeValue = this.clockHour + "," + 
                                     this.clockMinute + "," + 
                                     this.clockWeek;
                    intent8.putExtra("clock", timeValue);
                } else {
                    intent8.putExtra("clock", this.clockValueBackup);
                }
                
                this.startActivityForResult(intent8, 2);
                
            } else if (this.titleIds.get(position).equals(R.string.hht_monitor_title)) {
                this.showMonitorDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_voice_report)) {
                this.showVonDialog(this.getResources().getString(R.string.row_voice_report));
                
            } else if (this.titleIds.get(position).equals(R.string.row_voice_report_2)) {
                this.showVonDialog(this.getResources().getString(R.string.row_voice_report_2));
                
            } else if (this.titleIds.get(position).equals(R.string.hht_hon)) {
                this.showHOnDialog();
                
            } else if (this.titleIds.get(position).equals(R.string.row_factory_reset)) {
                this.confirmFactoryReset();
                
            } else if (this.titleIds.get(position).equals(R.string.row_sms_alarm)) {
                this.showSmsDialog(this.getString(R.string.row_sms_alarm));
                
            } else if (this.titleIds.get(position).equals(R.string.row_app_lock)) {
                // APPLOCKWI 设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                // Padding is in pixels, not dp. The spinner opens on the second option only when
                // appLockWindow is 1; any other value shows the first. The position goes out as
                // APPLOCKWI.
                this.dialogLayout.setPadding(50, 20, 50, 0);
                
                TextView descriptionText = new TextView(this);
                descriptionText.setText(R.string.app_lock_hint);
                this.dialogLayout.addView(descriptionText);
                
                // 选项Spinner
                String[] options = {
                    this.getResources().getString(R.string.app_lock_off),
                    this.getResources().getString(R.string.app_lock_on)
                };
                
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
                this.spinner = new Spinner(this);
                this.spinner.setAdapter(spinnerAdapter);
                
                // 设置当前选择
                if (this.appLockWindow == 1) {
                    this.spinner.setSelection(1);
                }
                
                this.dialogLayout.addView(this.spinner);

                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.titleIds.get(position))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(R.string.msg_cancel), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(R.string.msg_ok), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("APPLOCKWI", 
                                           String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(R.string.row_auto_answer)) {
                // 自动Hsw设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);

                RadioGroup autoHswRadioGroup = new RadioGroup(this);
                
                // The first button shows option_disable and stands for 0, the second shows
                // option_enable and stands for 1.
                RadioButton OnButton = new RadioButton(this);
                OnButton.setText(R.string.option_disable);
                
                RadioButton OffButton = new RadioButton(this);
                OffButton.setText(R.string.option_enable); 
                
                autoHswRadioGroup.addView(OnButton);
                autoHswRadioGroup.addView(OffButton);
                
                // An AUTOHSW that parses to a nonzero number checks the second button and is kept
                // as the value to send, so an untouched dialog resends that number; empty or 0
                // checks the first button and sends 0.
                this.autoHswSelection = 0;
                // 设置初始选择状态
                if (!TextUtils.isEmpty(this.autoHsw) && 
                    Integer.parseInt(this.autoHsw) != 0) {
                    this.autoHswSelection = Integer.parseInt(this.autoHsw);
                    autoHswRadioGroup.check(OffButton.getId());
                } else {
                    autoHswRadioGroup.check(OnButton.getId());
                }
                
                // 监听单选按钮状态变化
                autoHswRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (OnButton.isChecked()) {
                            Setting.this.autoHswSelection = 0;
                        } else if (OffButton.isChecked()) {
                            Setting.this.autoHswSelection = 1;
                        }
                    }
                });
                
                this.dialogLayout.addView(autoHswRadioGroup);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getString(R.string.row_auto_answer))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(R.string.msg_cancel), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(R.string.msg_ok), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("AUTOHSW", 
                                           String.valueOf(Setting.this.autoHswSelection), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(R.string.row_menu_voice)) {
                // 菜单声音设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                RadioGroup soundRadioGroup = new RadioGroup(this);
                
                RadioButton OnButton6 = new RadioButton(this);
                OnButton6.setText(R.string.hht_blank);
                
                RadioButton OffButton6 = new RadioButton(this);
                OffButton6.setText(R.string.hht_off);
                
                soundRadioGroup.addView(OnButton6);
                soundRadioGroup.addView(OffButton6);
                
                // 设置初始选择状态
                if (!TextUtils.isEmpty(this.deviceInfoText) && 
                    !this.deviceInfoText.equals("1")) {
                    soundRadioGroup.check(OnButton6.getId());
                } else {
                    soundRadioGroup.check(OffButton6.getId());
                }
                
                this.dialogLayout.addView(soundRadioGroup);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getString(R.string.row_menu_voice))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(R.string.msg_cancel), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(R.string.msg_ok), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("MAINMENUVOICE", 
                                           OnButton6.isChecked() ? "0" : "1", 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(R.string.row_fall_detection)) {
                // FallDown设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                LinearLayout.LayoutParams params;
                // Two rows, each a label on the left and a check box on the right; sizes go
                // through dpToPx so they scale with screen density.
                RelativeLayout fallDownRow = new RelativeLayout(this);
                params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    this.dpToPx(40.0f), 1.0f);
                params.setMargins(0, 5, 0, 0);
                this.dialogLayout.addView(fallDownRow, params);
                this.firstCheck = new CheckBox(this);

                this.firstCheck.setBackgroundResource(R.drawable.fall_checkbox_bg);
                this.firstCheck.setButtonDrawable(null);

                // 取消第一项时同时取消第二项
                this.firstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            Setting.this.alarmCheckBox.setChecked(false);
                        }
                    }
                });

                TextView fallDownText = new TextView(this);
                fallDownText.setText(R.string.row_fall_detection);
                
                RelativeLayout.LayoutParams textParams;
                textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                textParams.setMargins(20, 0, 0, 0);
                
                RelativeLayout.LayoutParams checkParams;
                checkParams = new RelativeLayout.LayoutParams(
                    this.dpToPx(80.0f),
                    this.dpToPx(30.0f));
                
                checkParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                checkParams.setMargins(0, 0, 20, 0);
                
                fallDownRow.addView(fallDownText, textParams);
                fallDownRow.addView(this.firstCheck, checkParams);
                
                RelativeLayout alarmRow = new RelativeLayout(this);
                params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    this.dpToPx(40.0f), 1.0f);
                params.setMargins(0, 5, 0, 0);
                // 221 does not show the alarm row, but alarmCheckBox still exists and its state is
                // still part of the value sent.
                if (deviceType != 221) {
                    this.dialogLayout.addView(alarmRow, params);
                }
                this.alarmCheckBox = new CheckBox(this);
                
                this.alarmCheckBox.setBackgroundResource(R.drawable.fall_checkbox_bg);
                this.alarmCheckBox.setButtonDrawable(null);
                
                TextView alarmText = new TextView(this);
                alarmText.setText(R.string.fall_alarm_label);
                
                RelativeLayout.LayoutParams alarmTextParams;
                alarmTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                alarmTextParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                alarmTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                alarmTextParams.setMargins(20, 0, 0, 0);
                
                RelativeLayout.LayoutParams alarmCheckParams;
                alarmCheckParams = new RelativeLayout.LayoutParams(
                    this.dpToPx(80.0f),
                    this.dpToPx(30.0f));
                alarmCheckParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                alarmCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                alarmCheckParams.setMargins(0, 0, 20, 0);
                
                alarmRow.addView(alarmText, alarmTextParams);
                alarmRow.addView(this.alarmCheckBox, alarmCheckParams);
                
                // Only a value of exactly three characters, such as 1,0, is read; anything else
                // leaves both boxes unchecked.
                if (this.fallDown != null && this.fallDown.length() == 3) {
                    String[] fallDownValues = this.fallDown.split(",");
                    
                    if (fallDownValues.length > 0 && fallDownValues[0].equals("1")) {
                        this.firstCheck.setChecked(true);
                    } else {
                        this.firstCheck.setChecked(false);
                    }
                    
                    if (fallDownValues.length > 1 && fallDownValues[1].equals("1")) {
                        this.alarmCheckBox.setChecked(true);
                    } else {
                        this.alarmCheckBox.setChecked(false);
                    }
                }
                
                this.dialogBuilder = new AlertDialog.Builder(this, 3);
                this.dialogBuilder.setTitle(this.titleIds.get(position))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(R.string.msg_cancel), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(R.string.msg_ok), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       // 构建FALLDOWN命令值
                                       String fallDownValue = (Setting.this.firstCheck.isChecked() ? 
                                           "1" : "0") + "," + 
                                           (Setting.this.alarmCheckBox.isChecked() ? "1" : "0");
                                       
                                       Setting.this.sendCommand("FALLDOWN", fallDownValue, 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(R.string.row_location_mode)) {
                // LS设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                LinearLayout.LayoutParams instructionParams;
                    instructionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                instructionParams.setMargins(this.dpToPx(20.0f), 
                    this.dpToPx(8.0f), 0, this.dpToPx(8.0f));
                instructionParams.gravity = Gravity.CENTER_HORIZONTAL;
                
                TextView instructionText = new TextView(this);
                instructionText.setText(R.string.location_mode_hint);
                this.dialogLayout.addView(instructionText, instructionParams);
                
                // 选项Spinner
                String[] options = {
                    this.getResources().getString(R.string.location_mode_0),
                    this.getResources().getString(R.string.location_mode_1),
                    this.getResources().getString(R.string.location_mode_2),
                    this.getResources().getString(R.string.location_mode_3),
                    this.getResources().getString(R.string.location_mode_4),
                    this.getResources().getString(R.string.location_mode_5),
                    this.getResources().getString(R.string.location_mode_6)
                };
                
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
                this.spinner = new Spinner(this);
                this.spinner.setAdapter(spinnerAdapter);
                
                // LSSET is the stored position; an empty value selects the first mode.
                if (!TextUtils.isEmpty(this.lastResponse)) {
                    this.spinner.setSelection(Integer.parseInt(this.lastResponse));
                } else {
                    this.spinner.setSelection(0);
                }
                this.dialogLayout.addView(this.spinner);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getResources().getString(R.string.row_location_mode))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(R.string.msg_cancel), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(R.string.msg_ok), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("LSSET", 
                                           String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(R.string.row_drop_alarm)) {
                // DON对话框
                String title = this.getResources().getString(R.string.row_drop_alarm);
                // DON and NON reuse showSpinnerDialog, each starting from its own stored code
                // (donValue and nonValue).
                this.showSpinnerDialog(title, this.donValue, "DON");
                
            } else if (this.titleIds.get(position).equals(R.string.row_low_battery_alarm)) {
                // NON对话框
                String title = this.getResources().getString(R.string.row_low_battery_alarm);
                this.showSpinnerDialog(title, this.nonValue, "NON");
            }
            return;
        } else if (deviceType >= 90 && deviceType < 100 || deviceType >= 180 && deviceType < 200) {
            // 第二类设备 (90-100, 180-200)
            switch (position) {
                case 0: // 第一个选项
                    // 跳转到设备信息页面
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(this, DeviceInfo.class);
                    this.startActivity(infoIntent);
                    break;
                    
                case 1: // 第二个选项
                    // 跳转到密码页面
                    Intent passwordIntent = new Intent();
                    passwordIntent.setClass(this, Password.class);
                    this.startActivity(passwordIntent);
                    break;
            }
        }
	}
    /**
     * sampleRate holds the von key (starting at 1) and repeatCount the VON value last sent;
     * currentDnd holds dnd; codeMap maps row titles to icons; failureCount is the ANS value to
     * send; answerMode holds ans.
     */
    private int sampleRate = 1;
    private int repeatCount = 1;
    private int currentDnd;
    private String responseText;
    private Map<Integer, Integer> codeMap;
    private int failureCount = 0;
    private int answerMode = 0;

    /**
     * Mileage unit dialog sent as LAG unit,value, with 1 metric, 2 imperial and 3 nautical.
     * Nautical is offered only for models 160 and above and for 74.
     */
    private void showLagDialog() {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton unitMetric = new RadioButton(this);
        unitMetric.setText(R.string.lag_unit_metric);
        radioGroup.addView(unitMetric);

        RadioButton unitImperial = new RadioButton(this);
        unitImperial.setText(R.string.lag_unit_imperial);
        radioGroup.addView(unitImperial);

        RadioButton unitNautical = new RadioButton(this);
        // The nautical button is created in every case so the listener can test it; when it is not
        // added it can never be checked.
        if (deviceType >= 160 || deviceType == 74) {
            unitNautical.setText(R.string.lag_unit_nautical);
            radioGroup.addView(unitNautical);
        }

        // The listener is attached before the preselection below, so radioGroup.check also writes
        // deviceStatusText.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (unitMetric.isChecked()) {
                    deviceStatusText = "1";
                } else if (unitImperial.isChecked()) {
                    deviceStatusText = "2";
                } else if (unitNautical.isChecked()) {
                    deviceStatusText = "3";
                }
            }
        });
        dialogLayout.addView(radioGroup);

        // Menambahkan EditText untuk input tambahan
        editText = new EditText(this);
        editText.setHint(getResources().getString(R.string.lag_value_hint));
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // With no saved LAG, imperial is preselected. A saved value like 1,5 checks metric and
        // fills 5; a value without a second part throws inside the try, leaving the unit checked
        // and the field empty.
        if (TextUtils.isEmpty(lag)) {
            radioGroup.check(unitImperial.getId());
            deviceStatusText = "2";
        } else {
            try {
                String[] lags = lag.split(",");
                if (Integer.parseInt(lags[0]) == 1) {
                    radioGroup.check(unitMetric.getId());
                } else if (Integer.parseInt(lags[0]) == 2) {
                    radioGroup.check(unitImperial.getId());
                } else if (Integer.parseInt(lags[0]) == 3) {
                    radioGroup.check(unitNautical.getId());
                }
                editText.setText(lags[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialogLayout.addView(editText);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.row_mileage_unit))
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Imperial with 10 sends LAG 2,10; an empty value field gives 2, with
                        // nothing after the comma.
                        sendCommand("LAG", deviceStatusText + "," + editText.getText().toString(), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Power off confirmation, sent with request code 10 so only the server's immediate answer is
     * shown.
     */
    private void showPowerOffDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.row_power_off)).setMessage(R.string.power_off_confirm)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("POWEROFF", "", 10);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Two-option variant used for the light row; select 1 sends LSN and any other value LED.
     * titleID is an index into titleIds.
     */
    private void showLsnLedDialog2(int select, int titleID) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        String[] items = {getResources().getString(R.string.hht_blank), getResources().getString(R.string.hht_off)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        if (select == 1) {
            spinner.setSelection(savedLsnIndex);
        } else {
            spinner.setSelection(savedLedIndex);
        }
        dialogLayout.addView(spinner);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleID)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (select == 1) {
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

    /**
     * SMS alarm on/off. The stored flag is smsFlag, shared with showRingtoneDialog. The models and
     * serial prefixes listed below send SMSONOFF; all others send SOSSMS.
     */
    private void showSmsDialog(String title) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton enable = new RadioButton(this);
        enable.setText(R.string.option_enable);

        RadioButton disable = new RadioButton(this);
        disable.setText(R.string.option_disable);

        radioGroup.addView(enable);
        radioGroup.addView(disable);

        if (smsFlag == 1) {
            radioGroup.check(enable.getId());
        } else {
            radioGroup.check(disable.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (enable.isChecked()) {
                    smsFlag = 1;
                } else if (disable.isChecked()) {
                    smsFlag = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // indexOf(...) == 0 tests that the serial starts with the given digits; a
                        // null serial never matches.
                        if ((deviceType == 220 && (deviceCode != null && deviceCode.indexOf("7606") == 0)) ||
                                ((deviceType == 216 || deviceType == 217 || deviceType == 220) && (deviceCode != null && deviceCode.indexOf("97050") == 0)) ||
                                (deviceType == 236) || (deviceType == 239) || (deviceType == 244) || (deviceType == 234) || (deviceType == 237)
                                || (deviceType == 233) || (deviceType == 240) || (deviceType == 243) || (deviceType == 245) || (deviceType == 246)
                                || (deviceType == 231) || (deviceType == 226)) {
                            sendCommand("SMSONOFF", String.valueOf(smsFlag), 1);
                        } else {
                            sendCommand("SOSSMS", String.valueOf(smsFlag), 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Voice report setting. For the listed models the spinner has an extra first option and the
     * value is the position (0 to 4); for others the value is the position plus one (1 to 4).
     */
    private void showVonDialog(String title) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String[] items;
        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                deviceType == 152 || deviceType == 225) {
            items = new String[]{
                    getString(R.string.option_on),
                    getString(R.string.von_option_2),
                    getString(R.string.von_option_3),
                    getString(R.string.von_option_4),
                    getString(R.string.von_option_5)
            };
        } else {
            items = new String[]{
                    getString(R.string.von_option_2),
                    getString(R.string.von_option_3),
                    getString(R.string.von_option_4),
                    getString(R.string.von_option_5)
            };
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                deviceType == 152 || deviceType == 225) {
            // A sampleRate outside the range leaves the first option selected; a non-listed model
            // with von 3 opens on the third option and sends VON 3 if left unchanged.
            if (sampleRate >= 0 && sampleRate <= 4) {
                spinner.setSelection(sampleRate);
            }
        } else {
            if (sampleRate >= 1 && sampleRate <= 4) {
                spinner.setSelection(sampleRate - 1);
            }
        }

        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title)
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                                deviceType == 152 || deviceType == 225) {
                            repeatCount = spinner.getSelectedItemPosition();
                        } else {
                            repeatCount = spinner.getSelectedItemPosition() + 1;
                        }
                        sendCommand("VON", String.valueOf(repeatCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Fills codeMap, the title-to-icon table read by SettingAdapter. Several titles share an icon,
     * and getView sets an icon only for titles found here.
     */
    private void initResourceMap() {
        codeMap = new HashMap<>();

        codeMap.put(R.string.row_device_info, R.drawable.ic_setting_device_info);
        codeMap.put(R.string.row_password, R.drawable.ic_setting_password);
        codeMap.put(R.string.row_upload_interval, R.drawable.ic_setting_upload_interval);
        codeMap.put(R.string.row_sos_number_1, R.drawable.ic_setting_sos_number_1);
        codeMap.put(R.string.row_sos_number_2, R.drawable.ic_setting_sos_number_2);
        codeMap.put(R.string.row_sos_center, R.drawable.ic_setting_sos_center);
        codeMap.put(R.string.row_do_not_disturb, R.drawable.ic_setting_do_not_disturb);
        codeMap.put(R.string.row_do_not_disturb_2, R.drawable.ic_setting_do_not_disturb);
        codeMap.put(R.string.row_answer_mode, R.drawable.ic_setting_answer_mode);
        codeMap.put(R.string.row_horn, R.drawable.ic_setting_horn);
        codeMap.put(R.string.row_report_level, R.drawable.ic_setting_report_level);
        codeMap.put(R.string.row_report_mode, R.drawable.ic_setting_report_mode);
        codeMap.put(R.string.row_work_mode, R.drawable.ic_setting_work_mode);
        codeMap.put(R.string.setdevicetimezone, R.drawable.ic_setting_setdevicetimezone);
        codeMap.put(R.string.hht_get_mode, R.drawable.ic_setting_hht_get_mode);
        codeMap.put(R.string.row_center_number, R.drawable.ic_setting_center_number);
        codeMap.put(R.string.hht_sos_title, R.drawable.ic_setting_hht_sos_title);
        codeMap.put(R.string.ck700_monitor_title, R.drawable.ic_setting_ck700_monitor_title);
        codeMap.put(R.string.row_watch_removed_alarm, R.drawable.ic_setting_watch_removed_alarm);
        codeMap.put(R.string.row_restart, R.drawable.ic_setting_restart);
        codeMap.put(R.string.row_power_off, R.drawable.ic_setting_power_off);
        codeMap.put(R.string.row_sos_numbers, R.drawable.ic_setting_sos_numbers);
        codeMap.put(R.string.row_phone_book, R.drawable.ic_setting_phone_book);
        codeMap.put(R.string.row_sound, R.drawable.ic_setting_sound);
        codeMap.put(R.string.row_sound_mode, R.drawable.ic_setting_sound_mode);
        codeMap.put(R.string.row_light, R.drawable.ic_setting_sound_mode);
        codeMap.put(R.string.row_take_photo, R.drawable.ic_setting_take_photo);
        codeMap.put(R.string.adjustfont, R.drawable.ic_setting_adjustfont);
        codeMap.put(R.string.hht_reset_device, R.drawable.ic_setting_hht_reset_device);
        codeMap.put(R.string.row_switch_mode, R.drawable.ic_setting_switch_mode);
        codeMap.put(R.string.swithtime, R.drawable.ic_setting_swithtime);
        codeMap.put(R.string.row_locate, R.drawable.ic_setting_locate);
        codeMap.put(R.string.row_mileage_unit, R.drawable.ic_setting_mileage_unit);
        codeMap.put(R.string.hht_monitor_title, R.drawable.ic_setting_ck700_monitor_title);
        codeMap.put(R.string.row_extension, R.drawable.ic_setting_extension);
        codeMap.put(R.string.row_gprs, R.drawable.ic_setting_gprs);
        codeMap.put(R.string.row_reminders, R.drawable.ic_setting_reminders);
        codeMap.put(R.string.row_reminders_2, R.drawable.ic_setting_reminders);
        codeMap.put(R.string.row_power_schedule, R.drawable.ic_setting_power_schedule);
        codeMap.put(R.string.msg_ingset, R.drawable.ic_setting_msg_ingset);
        codeMap.put(R.string.hht_findCall_title, R.drawable.ic_setting_msg_ingset);
        codeMap.put(R.string.hht_find_title, R.drawable.ic_setting_msg_ingset);
        codeMap.put(R.string.row_voice_report, R.drawable.ic_setting_voice_report);
        codeMap.put(R.string.hht_hon, R.drawable.ic_setting_hht_hon);
        codeMap.put(R.string.row_factory_reset, R.drawable.ic_setting_factory_reset);
        codeMap.put(R.string.row_temperature, R.drawable.ic_setting_temperature);
        codeMap.put(R.string.row_profile, R.drawable.ic_setting_profile);
        codeMap.put(R.string.row_sms_alarm, R.drawable.ic_setting_sms_alarm);
        codeMap.put(R.string.row_auto_answer, R.drawable.ic_setting_auto_answer);
        codeMap.put(R.string.row_fall_detection, R.drawable.ic_setting_fall_detection);
        codeMap.put(R.string.row_location_mode, R.drawable.ic_setting_location_mode);
        codeMap.put(R.string.row_voice_report_2, R.drawable.ic_setting_voice_report);
        codeMap.put(R.string.row_drop_alarm, R.drawable.ic_setting_sms_alarm);
        codeMap.put(R.string.row_low_battery_alarm, R.drawable.ic_setting_auto_answer);
        codeMap.put(R.string.row_app_lock, R.drawable.ic_setting_locate);
        codeMap.put(R.string.row_menu_voice, R.drawable.ic_setting_auto_answer);
    }


    /**
     * Work mode dialog sent as MOD with a value from 0 to 3; selectMode is the row index used for
     * the title.
     */
    private void showModDialog(int selectMode) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton mode1 = new RadioButton(this);
        mode1.setText(R.string.mod_option_1);
        RadioButton mode2 = new RadioButton(this);
        mode2.setText(R.string.mod_option_2);
        RadioButton mode3 = new RadioButton(this);
        mode3.setText(R.string.mod_option_3);
        RadioButton mode4 = new RadioButton(this);
        mode4.setText(R.string.mod_option_4);
        radioGroup.addView(mode1);
        radioGroup.addView(mode2);
        radioGroup.addView(mode3);
        radioGroup.addView(mode4);
        // The value sent starts as the shown mode. A mode other than "0" to "3" leaves nothing
        // checked.
        if (mode.equals("0")) {
            mode1.setChecked(true);
        } else if (mode.equals("1")) {
            mode2.setChecked(true);
        } else if (mode.equals("2")) {
            mode3.setChecked(true);
        } else if (mode.equals("3")) {
            mode4.setChecked(true);
        }
        deviceStatusText = mode;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mode1.isChecked()) {
                    deviceStatusText = "0";
                } else if (mode2.isChecked()) {
                    deviceStatusText = "1";
                } else if (mode3.isChecked()) {
                    deviceStatusText = "2";
                } else if (mode4.isChecked()) {
                    deviceStatusText = "3";
                }
            }
        });

        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(selectMode)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty mode with no pick sends nothing.
                        if (deviceStatusText != null && deviceStatusText.length() > 0) {
                            sendCommand("MOD", deviceStatusText, 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Answer mode with three choices, sent as ANS. The codes differ by model, as shown below; the
     * starting value is answerMode, so an untouched dialog resends it.
     */
    private void showAnswerDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton disableTracking = new RadioButton(this);
        disableTracking.setText(R.string.ans_disable_tracking);

        RadioButton secondLine = new RadioButton(this);
        secondLine.setText(R.string.ans_second_line);

        RadioButton secondDevice = new RadioButton(this);
        secondDevice.setText(R.string.ans_second_device);

        // These models hide the first choice with GONE; it stays in the group but cannot be
        // tapped.
        if (deviceType == 206 || deviceType == 207 || deviceType == 217 || deviceType == 233 || deviceType == 240 ||
                deviceType == 221 || deviceType == 222 || deviceType == 223) {
            disableTracking.setVisibility(View.GONE);
        }
        radioGroup.addView(disableTracking);
        radioGroup.addView(secondLine);
        radioGroup.addView(secondDevice);

        // Listed models use the reverse order: 0 second device, 1 second line, 2 disable tracking.
        // Others use 0 disable, 1 second line and 2 second device, except that 207 and 221 send 0
        // for second device.
        if (deviceType == 154 || deviceType == 201 || deviceType == 202 || deviceType == 206 || deviceType == 217 ||
                deviceType == 233 || deviceType == 240 || deviceType == 222 || deviceType == 223) {
            switch (answerMode) {
                case 0:
                    secondDevice.setChecked(true);
                    break;
                case 1:
                    secondLine.setChecked(true);
                    break;
                case 2:
                    disableTracking.setChecked(true);
                    break;
            }
        } else {
            switch (answerMode) {
                case 0:
                    disableTracking.setChecked(true);
                    break;
                case 1:
                    secondLine.setChecked(true);
                    break;
                case 2:
                    secondDevice.setChecked(true);
                    break;
            }
        }
        failureCount = answerMode;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // On 154, picking disable tracking sends ANS 2; on 203 the same pick sends ANS 0.
                if (deviceType == 154 || deviceType == 201 || deviceType == 202 || deviceType == 206 || deviceType == 217 ||
                        deviceType == 233 || deviceType == 240 || deviceType == 222 || deviceType == 223) {
                    if (disableTracking.isChecked()) {
                        failureCount = 2;
                    } else if (secondLine.isChecked()) {
                        failureCount = 1;
                    } else {
                        failureCount = 0;
                    }
                } else {
                    if (disableTracking.isChecked()) {
                        failureCount = 0;
                    } else if (secondLine.isChecked()) {
                        failureCount = 1;
                    } else {
                        // Periksa deviceType untuk menentukan nilai failureCount
                        if (deviceType == 207 || deviceType == 221) {
                            failureCount = 0;
                        } else {
                            failureCount = 2;
                        }
                    }
                }
            }
        });

        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleId)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("ANS", String.valueOf(failureCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Two-choice answer mode: the first button is 0 and the second 1. An answerMode other than 0
     * or 1 checks nothing and is sent unchanged if the user makes no pick.
     */
    private void showSimpleAnswerDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton disableTracking = new RadioButton(this);
        disableTracking.setText(getResources().getString(R.string.ans_simple_auto));

        RadioButton secondLine = new RadioButton(this);
        secondLine.setText(getResources().getString(R.string.ans_simple_manual));

        radioGroup.addView(disableTracking);
        radioGroup.addView(secondLine);

        switch (answerMode) {
            case 0:
                disableTracking.setChecked(true);
                break;
            case 1:
                secondLine.setChecked(true);
                break;
        }
        failureCount = answerMode;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (disableTracking.isChecked()) {
                    failureCount = 0;
                } else if (secondLine.isChecked()) {
                    failureCount = 1;
                } else {
                    failureCount = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle(titleIds.get(titleId))
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("ANS", String.valueOf(failureCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Do not disturb on/off, sent as DND 1 or 0. titleId is a string resource, not a row index,
     * because two rows share this dialog.
     */
    private void showDndDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton enable = new RadioButton(this);
        enable.setText(R.string.option_enable);

        RadioButton disable = new RadioButton(this);
        disable.setText(R.string.option_disable);

        radioGroup.addView(enable);
        radioGroup.addView(disable);

        // The value sent starts as the shown one; the listener changes it when the user switches.
        if (currentDnd == 1) {
            radioGroup.check(enable.getId());
        } else {
            radioGroup.check(disable.getId());
        }
        attemptCount = currentDnd == 1 ? 1 : 0;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (enable.isChecked()) {
                    attemptCount = 1;
                } else if (disable.isChecked()) {
                    attemptCount = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getResources().getString(titleId))
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("DND", String.valueOf(attemptCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Center number dialog prefilled with centerPhone and sent as CENTER; an empty entry is sent
     * as an empty parameter.
     */
    private void showCenterDialog() {
        // Inisialisasi LinearLayout dan menambahkan EditText sebagai elemen input
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setHint(getResources().getString(R.string.row_center_number));
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(centerPhone);
        dialogLayout.addView(editText);

        // Membuat dialog AlertDialog.Builder untuk input center number
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.row_center_number)
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        centerNumber = editText.getText().toString();
                        sendCommand("CENTER", centerNumber, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }
	private Map<Integer, Integer> indexMap;

	private int requestType;
	/**
	 * GPRS confirmation, sent with request code 10 so only the immediate answer is shown.
	 */
	private void showGprsDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.row_gprs)).setMessage(R.string.command_confirm).setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
			}
		}).setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {

				sendCommand("GPRS", "", 10);
			}
		});
		dialogBuilder.create();
		this.dialogBuilder.show();
	}

	/**
	 * Handles every reply. state takes the values used as the second ApiRequest argument in this
	 * class: 0 settings, 1 command submission, 2 poll result, 3 time zone update, 10 command
	 * without polling.
	 */
	@Override
	public void onResponse(String type, int state, String response) {
		if(state == 0){
			try {
				// The settings body carries its own state; a nonzero one drops the whole reply.
				// Each key is optional and an absent key keeps the old field value, so a refresh
				// overwrites only what the server sends.
				JSONObject objData = new JSONObject(response);
				state = objData.getInt("state");
				if(state!=0){
					return;
				}
				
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
				// Commas become dashes so the three values can later be joined with commas for the
				// Clock screen; 08,30 is stored as 08-30.
				if(objData.has("TAKEPILLS1") && objData.getString("TAKEPILLS1").length() > 0) {
					clockHour = objData.getString("TAKEPILLS1").replace(',', '-');
				}
				if(objData.has("TAKEPILLS2") && objData.getString("TAKEPILLS2").length() > 0) {
					clockMinute = objData.getString("TAKEPILLS2").replace(',', '-');
				}
				if(objData.has("TAKEPILLS3") && objData.getString("TAKEPILLS3").length() > 0) {
					clockWeek = objData.getString("TAKEPILLS3").replace(',', '-');
				}
				// Most number parsing sits in its own try, so a bad value keeps the old number and
				// later keys are still read. Keys read with getInt outside such a try (remove,
				// SOSSMS, horn, DON, NON, APPLOCKWI) throw JSONException on a non-numeric value,
				// which ends reading at that key.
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
				if(objData.has("remove") && !TextUtils.isEmpty(objData.getString("remove"))) {
					removeValue = objData.getInt("remove");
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
				// The "spof" value is read only for the listed device types. For other types it keeps its
				// previous value.
				if((deviceType==154 || deviceType==211 || deviceType==243 || deviceType==245 || deviceType==246
						|| deviceType==232 || deviceType==238 || deviceType==212 || deviceType==231 || deviceType==227
						|| deviceType==230 || deviceType==215 || deviceType==218 || deviceType==242) && objData.has("spof")) {
					sosNumbers = objData.getString("spof");
				}
				if(objData.has("lz")) {
					lzCode = objData.getString("lz");
				}
				if(objData.has("PHBXURL")) {
					deviceImgUrl = objData.getString("PHBXURL");
				}
				// PHBX1..PHBX15 are appended as "-"-separated entries, empty ones included
				defaultText = "";
				// Only PHBX1 set to a gives -a followed by fourteen single dashes, fifteen slots
				// in all.
				for (int i = 1; i < 16; i++) {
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
						hornValue = objData.getInt("hon");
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
					// Because this runs after SOSSMS, a matching model takes its flag from
					// SMSONOFF; other models keep the SOSSMS value.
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
					donValue = objData.getInt("DON");
				}
				if(objData.has("NON") && !TextUtils.isEmpty(objData.getString("NON"))){
					nonValue = objData.getInt("NON");
				}
				if(objData.has("SPOF4GGJ") && objData.getString("SPOF4GGJ").length() > 0) {
					defaultAlarm = objData.getString("SPOF4GGJ");
				}
				if(objData.has("SPOF4GKJ") && objData.getString("SPOF4GKJ").length() > 0) {
					defaultAlarmBackup = objData.getString("SPOF4GKJ");
				}
				if(objData.has("APPLOCKWI") && objData.getString("APPLOCKWI").length() > 0) {
					appLockWindow = objData.getInt("APPLOCKWI");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 1){
			// Command submission: -1 to -5 are errors shown as toasts; any other reply is the new
			// command ID.
			if (response.equals("-1")) {
				Toast.makeText(this, R.string.reply_parameter_error,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, R.string.reply_command_not_supported,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, R.string.reply_device_not_found,
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, R.string.reply_device_not_online,
						Toast.LENGTH_LONG).show();
			}else if (response.equals("-5")) {
				Toast.makeText(this, R.string.reply_device_busy,
						Toast.LENGTH_LONG).show();
			}else{
				// Shows the waiting spinner and replaces any earlier timeout before polling
				// starts.
				commandHandler.sendEmptyMessage(0);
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
						// has none by itself, so the rest runs on the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// progressDialog is still set only if no poll result closed the
								// spinner first; a PIC command reports busy instead of no answer.
								if (progressDialog != null) {
									if(commandType.equals("PIC")){
										Toast.makeText(Setting.this,
												R.string.reply_device_busy, Toast.LENGTH_LONG)
												.show();
									}else{
										Toast.makeText(Setting.this,
												R.string.reply_no_answer, Toast.LENGTH_LONG)
												.show();
									}

									dismissProgressHandler.sendEmptyMessage(0);
								}
								timer = null;
							}
						});
					}
				}, 50000);

				// Poll count for this command; the first poll follows immediately.
				pendingSetting = 1;
				// The reply must be numeric here; the error codes have already been handled above.
				commandId = Integer.parseInt(response);
				pollHandler.sendEmptyMessage(0);
			}
		}else if(state == 2){
			try {
				JSONObject objData = new JSONObject(response);
				state = objData.getInt("state");
				if(state==0){
					// isResponse 0 means the device has not replied yet. With pendingSetting
					// starting at 1, polls run at about 0, 5 and 10 seconds; the third empty
					// result gives up and closes the spinner well before the 50 second timer
					// fires.
					if(objData.getInt("isResponse")==0){
						if(pendingSetting < 3){
							pendingSetting++;
							pollHandler.sendEmptyMessageDelayed(0, 5000);
						}else{
							if(commandType.equals("PIC")){
								Toast.makeText(this, R.string.reply_device_busy, Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							dismissProgressHandler.sendEmptyMessage(0);
						}
					}else{
						// The device answered: the timer stops, the spinner closes and the
						// settings reload without a loading dialog so the dialogs open on the new
						// values.
						Toast.makeText(this, R.string.reply_device_answered, Toast.LENGTH_LONG).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						dismissProgressHandler.sendEmptyMessage(0);
						requestDeviceSetInfo(false);
					}
				}else if(state == 2002){
					// State 2002 is reported as the device being offline; any other state as a
					// server error.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.reply_device_offline, Toast.LENGTH_LONG).show();
				}else{
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 3){
			try {
				JSONObject objData = new JSONObject(response);
				// Only state 2005 counts as success for the time zone update; the state is read as
				// a string here.
				if(objData.getString("state").equals("2005")){
					timeZone = defaultTimeZone;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(state == 10){
			// FACTORY ends the session without reading response: it stops the Alert service, exits
			// through Application, opens Login, finishes and kills the process. The return keeps
			// the toasts below from running.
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
			// Other code 10 commands only report the server's immediate answer.
			if(response.equals("-1")){
				Toast.makeText(this, R.string.reply_parameter_error, Toast.LENGTH_LONG).show();
			}else if(response.equals("-2")){
				Toast.makeText(this, R.string.reply_command_not_supported, Toast.LENGTH_LONG).show();
			}else if(response.equals("-3")){
				Toast.makeText(this, R.string.reply_device_not_found, Toast.LENGTH_LONG).show();
			}else if(response.equals("-4")){
				Toast.makeText(this, R.string.reply_device_not_online, Toast.LENGTH_LONG).show();
			}else if(response.equals("-5")){
				Toast.makeText(this, R.string.reply_device_busy, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.reply_command_sent, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Results from the screens started by handleItemClick and openTimingSwitch: 0 phone book, 1
	 * reminders, 2 power schedule, 3 timing switch. data is read only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if(resultCode == RESULT_OK){
					// The returned list is kept in dhbs and sent as PHB.
					dhbs = data.getStringExtra("dhbs");
					sendCommand(
							"PHB",
							data.getStringExtra("dhbs"),1);
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					// Both reminder rows use request code 1, so both send REMIND.
					sendCommand("REMIND",
							data.getStringExtra("data"),1);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					sendCommand("SPOF4G",
							data.getStringExtra("data"),1);
				}else{
					// For these models a cancelled power schedule screen still reloads the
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
	private String commandName;
	private String commandValue;
	private String commandParam;
	private String resultMessage;
	private String selectedItem;

	/**
	 * Finds the device model and serial, builds titleIds, wires up the list and requests the
	 * settings. The menu is built only here; later setting changes do not rebuild it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting time zone from AppPrefs; the server's value replaces it once the settings load.
		timeZone = AppPrefs.getInstance(this).getTimeZone();
		// requestWindowFeature must run before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		Application application = (Application) getApplication();
		// Login type 0 searches the logged-in device list for the selected device ID; other login
		// types read model and serial from AppPrefs. No match leaves deviceType 0 and deviceCode
		// null.
		if (AppPrefs.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject object = Application.getDeviceList().getJSONObject(i);
					if (AppPrefs.getInstance(Setting.this).getDeviceId() == object.getInt("id")) {
						deviceType = object.getInt("model");
						deviceCode = object.getString("sn");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			deviceType = AppPrefs.getInstance(this).getDeviceModel(); // model
			deviceCode = AppPrefs.getInstance(this).getDeviceSn();
		}

		Log.e("print", "-----model===" + deviceType);

		findViewById(R.id.setting_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Setting.this.finish();
					}
				});

		findViewById(R.id.setting_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});

		// 206 and 207 hide the record button; the record text still opens SettingRecord.
		if (deviceType == 206 || deviceType == 207) {
			findViewById(R.id.setting_record).setVisibility(View.GONE);
		}

		findViewById(R.id.setting_record_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Setting.this, SettingRecord.class);
						startActivity(intent);
					}
				});

		// The menu entries depend on the device model and, for some models, on the serial number prefix
		titleIds = new LinkedList<Integer>();
		// Every list starts with device info and password; the second group in handleItemClick
		// relies on these two rows being first.
		titleIds.add(R.string.row_device_info);
		titleIds.add(R.string.row_password);
		// Family 70 to 89 and 160 to 179: rows are chosen by exclusions. 74, for example, gets no
		// upload interval, no second SOS number and no mileage unit, but gets report level, report
		// mode, work mode and hht_get_mode.
		if (deviceType >= 70 && deviceType < 90 || (deviceType >= 160 && deviceType < 180)) {

			if (deviceType != 74 && deviceType != 71 && deviceType != 72 && deviceType != 168 && deviceType != 169) {

				titleIds.add(R.string.row_upload_interval);
			}
			titleIds.add(R.string.row_sos_number_1);

			if (deviceType != 74 && deviceType != 162 && deviceType != 166 && deviceType != 161 && deviceType != 71 && deviceType != 72 && deviceType != 168 && deviceType != 169 && deviceType != 175) {
				titleIds.add(R.string.row_sos_number_2);
			}

			titleIds.add(R.string.row_sos_center);
			if (deviceType == 160 || deviceType == 165) {
				titleIds.add(R.string.row_do_not_disturb);
				// Answer mode is hidden when the UI language code contains de or ru.
				String language = getResources().getConfiguration().locale.getLanguage();
				if (!language.contains("de") && !language.contains("ru")) {
					titleIds.add(R.string.row_answer_mode);
				}
			} else if (deviceType == 166) {
				titleIds.add(R.string.row_horn);

			}
			if (deviceType >= 70 && deviceType < 90 || deviceType == 161 || deviceType == 162 || deviceType == 168 || deviceType == 169 || deviceType == 166 || deviceType == 175) {
				titleIds.add(R.string.row_report_level);
				titleIds.add(R.string.row_report_mode);
			}

			if (deviceType == 74 || deviceType == 161 || deviceType == 162 || deviceType == 168 || deviceType == 169 || deviceType == 71 || deviceType == 72 || deviceType == 166 || deviceType == 175) {
				titleIds.add(R.string.row_work_mode);
			}

			// Inside this family the second part covers 160 to 179 except 163 and 164.
			if ((deviceType >= 70 && deviceType < 90 && deviceType != 73 && deviceType != 74) || ((deviceType >= 160 && deviceType != 163 && deviceType != 164))) {
				titleIds.add(R.string.row_mileage_unit);
			}

			if (deviceType == 175) {
				titleIds.add(R.string.row_extension);
				titleIds.add(R.string.row_gprs);
			}

			if (deviceType == 74) {
				titleIds.add(R.string.hht_get_mode);
			}
		}

		// 150 has a fixed list.
		if (deviceType == 150) {
			titleIds.add(R.string.row_center_number);
			titleIds.add(R.string.row_sos_center);
			titleIds.add(R.string.row_drop_alarm);
			titleIds.add(R.string.hht_hon);
			titleIds.add(R.string.row_work_mode);
			titleIds.add(R.string.hht_get_mode);
			titleIds.add(R.string.row_restart);
			titleIds.add(R.string.row_power_off);
		} else if (deviceType == 156 || deviceType == 154 || deviceType == 159
				|| deviceType == 201 || deviceType == 202 || deviceType == 203
				|| deviceType == 204 || deviceType == 216|| deviceType == 234
				|| deviceType == 206 || deviceType == 232 || deviceType == 233
				|| deviceType == 240 || deviceType == 207 || deviceType == 211
				|| deviceType == 212 || deviceType == 231 || deviceType==243 || deviceType==245|| deviceType==246|| deviceType == 213
				|| deviceType == 214 || deviceType==238 || deviceType == 215 || deviceType == 217|| deviceType==177
				|| deviceType == 218|| deviceType == 242 || deviceType == 227 || deviceType == 230|| deviceType==219|| deviceType==220|| deviceType==236 || deviceType==239|| deviceType==244 || deviceType==226 || deviceType==237|| deviceType==221|| deviceType==222 || deviceType==223 || deviceType==224) {

			// These models get R.string.row_center_number unconditionally and never R.string.row_upload_interval.
			if (deviceType==217 ||deviceType==226 ||deviceType==237 ||deviceType == 233 || deviceType == 240 ||deviceType==239 ||deviceType==244 ||deviceType==243 ||deviceType==245 ||deviceType==246) {
				titleIds.add(R.string.row_center_number);
			} else if (deviceType != 177) {
				// Outside that group and 177: upload interval except for 202, 156 and 211; center
				// number except for 216 and 234, which keep it only when the model is 216 and the
				// serial starts with 21043 or 21041.
				if (deviceType != 202 && deviceType != 156 && deviceType != 211) {
					titleIds.add(R.string.row_upload_interval);
				}

				if (deviceType != 216 && deviceType != 234) {
					titleIds.add(R.string.row_center_number);
				} else if ((deviceCode!=null&&deviceCode.indexOf("21043")==0)||(deviceCode!=null&&deviceCode.indexOf("21041")==0)) {
					if (deviceType != 234) {
						titleIds.add(R.string.row_center_number);
					}
				}
			}

			if(deviceType==156||deviceType==159||deviceType==201||deviceType==202||deviceType==206||deviceType==207){
				titleIds.add(R.string.row_sos_center);
			}


			if(deviceType==154||deviceType==203||deviceType==204||deviceType==216||deviceType==234||deviceType==211||deviceType==212||deviceType==243||deviceType==245||deviceType==246 ||deviceType==231||deviceType==230
					||deviceType==213||deviceType==214||deviceType==215 ||deviceType==217 ||deviceType==233 ||deviceType==240||deviceType==218||deviceType==242||deviceType==219||deviceType==227||deviceType==238||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==226||deviceType==237
					||deviceType==221||deviceType==222||deviceType==223||deviceType==224 ||deviceType==232){
				titleIds.add(R.string.row_sos_numbers);
			}

			if (deviceType==203||deviceType==204||deviceType==216||deviceType==234||deviceType==213||deviceType==214||deviceType==217||deviceType==233
					||deviceType==240||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==237||deviceType==226
					||deviceType==221||deviceType==222||deviceType==223||deviceType==224) {
				titleIds.add(R.string.row_phone_book);
			}

			if (deviceType==216||deviceType==234||deviceType==217||deviceType==233||deviceType==240||deviceType==215||deviceType==232||deviceType==238
					||deviceType==227||deviceType==243||deviceType==245||deviceType==246||deviceType==245||deviceType==246||deviceType==230
					||deviceType==212||deviceType==231||deviceType==204||deviceType==213||deviceType==218||deviceType==242||deviceType==219
					||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==243||deviceType==231||deviceType==226
					||deviceType==237||deviceType==221||deviceType==222||deviceType==223||deviceType==224) {
				titleIds.add(R.string.row_sms_alarm);
			}

			if (deviceType == 154 || deviceType == 201 || deviceType == 202) {
				String language = getResources().getConfiguration().locale.getLanguage();
				if (!language.contains("de") && !language.contains("ru")) {
					titleIds.add(R.string.row_answer_mode);
				}
			}

			if (deviceType == 206) {
				//if language is Russian, hide it.
				if (!getResources().getConfiguration().locale.getLanguage().contains("ru")) {
					titleIds.add(R.string.row_answer_mode);
				}
			}

			if(deviceType==217 ||deviceType == 233 || deviceType == 240||deviceType==222||deviceType==223){
				titleIds.add(R.string.row_answer_mode);
			}

			if(deviceType==154 ||deviceType==203 ||deviceType==211 ||deviceType==215 ||deviceType==232 ||deviceType==238 ||deviceType==227 ||deviceType==230 ||deviceType==216 ||deviceType==177  ||deviceType==220 ||deviceType==236 ||deviceType==239 ||deviceType==244
			||deviceType==224||deviceType==234 ){
				titleIds.add(R.string.row_watch_removed_alarm);
			}

			if(deviceType==156||deviceType==157||deviceType==159||deviceType==207||deviceType==212||deviceType==243||deviceType==245 ||deviceType==231||deviceType==218||deviceType==242){
				titleIds.add(R.string.row_sound);
			}

			if(deviceType==215 ||deviceType==232||deviceType==238||deviceType==227 ||deviceType==230 ||deviceType==216 ||deviceType==234||deviceType==219||deviceType==236||deviceType==239||deviceType==244||deviceType==220||deviceType==226
					||deviceType==237||deviceType==224){
				titleIds.add(R.string.row_temperature);
			}

			if (deviceType == 154 ||deviceType == 211||deviceType == 227||deviceType == 230||deviceType==177||deviceType == 215||deviceType==232||deviceType==238 || deviceType == 241) {
				titleIds.add(R.string.row_sound_mode);
			}

			if (deviceType == 157||deviceType == 207) {
				titleIds.add(R.string.row_light);
			}

			if (deviceType == 211||deviceType == 227||deviceType == 230 ||deviceType==232||deviceType == 238||deviceType == 215) {
				titleIds.add(R.string.row_voice_report);
				titleIds.add(R.string.hht_hon);
			}

			if (deviceType == 154 || deviceType == 201 ||deviceType==227||deviceType==230||deviceType==202 || deviceType==232||deviceType == 238||deviceType == 206 || deviceType==211||deviceType == 215) {
				titleIds.add(R.string.row_work_mode);
			}

			if (deviceType == 201||deviceType == 206||deviceType == 216 ||deviceType == 234 ||deviceType == 239 ||deviceType == 244) {
				titleIds.add(R.string.row_take_photo);
			}

			if (deviceType == 201 || deviceType==202) {
				titleIds.add(R.string.adjustfont);
				titleIds.add(R.string.row_do_not_disturb);
			}

			if(deviceType==242){
				titleIds.add(R.string.row_do_not_disturb_2);
			}


			if(deviceType==216 ||deviceType == 234 ||deviceType==212||deviceType==243||deviceType==245||deviceType==246 ||deviceType==231 ||deviceType==227 ||deviceType==233 ||deviceType==240||deviceType==230||deviceType == 232||deviceType==238||deviceType == 215||deviceType==217||deviceType==236||deviceType==239||deviceType==244||deviceType==220 ||deviceType==225||deviceType==226||deviceType==237||deviceType == 222 ||deviceType == 223){
				titleIds.add(R.string.row_do_not_disturb_2);
			}

			if(deviceType==216 ||deviceType == 234 ||deviceType==217 ||deviceType == 233 ||deviceType == 240||deviceType==204||deviceType==236||deviceType==239||deviceType==244||deviceType==220||deviceType==237||deviceType==226||deviceType == 222 ||deviceType == 223  ||deviceType == 224){
				titleIds.add(R.string.row_profile);
			}


			if(deviceType == 213 ||deviceType == 221){
				titleIds.add(R.string.row_profile);
			}

			if(deviceType==206){
				titleIds.add(R.string.adjustfont);
			}

			if(deviceType==204||deviceType==216 ||deviceType == 234||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==226||deviceType==237||deviceType == 224){
				titleIds.add(R.string.hht_monitor_title);
				titleIds.add(R.string.row_reminders);
				titleIds.add(R.string.row_power_schedule);
			}
			if(deviceType==219){
				titleIds.add(R.string.hht_monitor_title);
				titleIds.add(R.string.row_reminders);
			}

			if(deviceType==213||deviceType==214){
				titleIds.add(R.string.hht_monitor_title);
				titleIds.add(R.string.row_reminders);
			}

			if (deviceType == 217 ||deviceType == 233  || deviceType == 240){
				titleIds.add(R.string.row_reminders);
			}

			if(deviceType==242||deviceType==243||deviceType==245){
				titleIds.add(R.string.row_auto_answer);
			}


			if(deviceType==216 || deviceType==234){
				titleIds.add(R.string.row_auto_answer);
				titleIds.add(R.string.row_fall_detection);
				titleIds.add(R.string.row_location_mode);
			}

			if(deviceType==217 ||deviceType == 233||deviceType == 240||deviceType==222||deviceType==223){
				titleIds.add(R.string.row_auto_answer);
				titleIds.add(R.string.row_fall_detection);
				titleIds.add(R.string.row_location_mode);
			}

			if(deviceType==221){
				titleIds.add(R.string.row_watch_removed_alarm);
				titleIds.add(R.string.row_reminders_2);
				titleIds.add(R.string.row_answer_mode);
				titleIds.add(R.string.row_auto_answer);
				titleIds.add(R.string.row_fall_detection);
				titleIds.add(R.string.row_location_mode);
				titleIds.add(R.string.row_sound_mode);
			}

			if(deviceType==222 ||deviceType==223){
				titleIds.add(R.string.row_watch_removed_alarm);
				titleIds.add(R.string.row_reminders_2);
				titleIds.add(R.string.row_sound_mode);
			}

			if (deviceType == 203||deviceType == 204  || deviceType == 212 ||deviceType==243||deviceType==245||deviceType==246
					|| deviceType==231 || deviceType==213 || deviceType==233 || deviceType == 240 || deviceType==214
					|| deviceType==227 || deviceType==216 || deviceType == 234 || deviceType == 230 || deviceType==215
					|| deviceType == 217 || deviceType == 218|| deviceType == 242|| deviceType == 219|| deviceType == 220  ||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237
					|| deviceType == 232|| deviceType == 238 ||deviceType == 221|| deviceType==222|| deviceType==223|| deviceType==224) {
				// In this block 216 and 234 also gain answer mode; 212 and 231 get the ringtone
				// row, 218 and 242 the find call row, and the rest the find row.
				if (deviceType == 216 || deviceType == 234) {
					titleIds.add(R.string.row_answer_mode);
				}
				if (deviceType == 212||deviceType==231) {
					titleIds.add(R.string.msg_ingset);
				}else if(deviceType==218 ||deviceType == 242){
					titleIds.add(R.string.hht_findCall_title);
				} else {
					titleIds.add(R.string.hht_find_title);
				}
			}

			// Every model in this branch gets R.string.hht_get_mode. Later passes remove it for 177, 212 and
			// the 220 group.
			titleIds.add(R.string.hht_get_mode);
			if(deviceType==211||deviceType==154||deviceType==218||deviceType==242||deviceType == 221||deviceType==222) {
				titleIds.add(R.string.swithtime);
			}
			if(deviceType == 223){
				titleIds.add(R.string.swithtime);
			}

			if (deviceType == 212 || deviceType==215) {
				if(deviceCode!=null&&deviceCode.indexOf("97050")==0){
					// titleIds.get(i) == R.string... unboxes the Integer, so the test compares
					// values; remove(i) with an int removes by position.
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==R.string.row_center_number||titleIds.get(i)==R.string.row_sms_alarm){
							titleIds.remove(i);
						}
					}
					titleIds.add(R.string.swithtime);
				}
			}

			if(deviceType==231||deviceType==243||deviceType==245||deviceType==246){

				// For 231 only the first R.string.row_center_number is removed (break). 243, 245 and 246 keep it
				// and only gain R.string.swithtime.
				if(deviceType!=243&&deviceType!=245&&deviceType!=246){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==R.string.row_center_number){
							titleIds.remove(i);
							break;
						}
					}
				}
				titleIds.add(R.string.swithtime);
			}

			// 227, and 230 with a 21043 serial, drop the SMS alarm row and gain swithtime.
			if(deviceType==227 || (deviceType==230 && deviceCode!=null&&deviceCode.indexOf("21043")==0)){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==R.string.row_sms_alarm){
						titleIds.remove(i);
					}
				}
				titleIds.add(R.string.swithtime);
			}


			// For these models a 97050 serial, or the model being 234, 233 or 240, removes center
			// number and adds swithtime.
			if(deviceType == 217 ||deviceType == 233  || deviceType == 240||deviceType == 216 ||deviceType == 234){
				if((deviceCode!=null&&deviceCode.indexOf("97050")==0)||deviceType==234||deviceType==233||deviceType == 240){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==R.string.row_center_number){
							titleIds.remove(i);
						}
					}
					titleIds.add(R.string.swithtime);
				}
			}


			// These removals of R.string.swithtime follow the additions above, so they take effect
			// whatever was added earlier in this branch.
			if(deviceType == 212||deviceType == 215 || deviceType == 217|| deviceType == 216||deviceType==220||deviceType==226||deviceType==237){
				if((deviceCode!=null&&deviceCode.indexOf("21043")==0)){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==R.string.swithtime){
							titleIds.remove(i);
						}
					}
				}
			}

			// 232 and 238 never keep swithtime, and neither does 230 below, even when an earlier
			// step added it.
			if(deviceType==232||deviceType==238){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==R.string.swithtime){
						titleIds.remove(i);
					}
				}
			}

			if(deviceType==230){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==R.string.swithtime){
						titleIds.remove(i);
					}
				}
			}

			// R.string.row_restart and R.string.row_power_off are appended last so they close the list for this branch.
			// Models 203 and 219 get only R.string.row_power_off.
			if (deviceType != 203 && deviceType != 219) {
				titleIds.add(R.string.row_restart);

			}

			titleIds.add(R.string.row_power_off);
		} else if (deviceType == 62) {
			titleIds.add(R.string.hht_reset_device);
			titleIds.add(R.string.row_switch_mode);
			titleIds.add(R.string.row_report_level);
			titleIds.add(R.string.row_report_mode);
		} else if (deviceType == 12) {
			titleIds.add(R.string.hht_reset_device);
			titleIds.add(R.string.row_switch_mode);
		} else if (deviceType == 60) {
			titleIds.add(R.string.row_report_level);
			titleIds.add(R.string.row_report_mode);
		} else if (deviceType == 61) {
			titleIds.add(R.string.hht_reset_device);
			titleIds.add(R.string.row_switch_mode);
		}

		// Trims shared by several newer models: the upload interval, photo, monitor and power
		// schedule rows are removed.
		if(deviceType==216 || deviceType==234 || deviceType==227 || deviceType==230 || deviceType==232 || deviceType==238 || deviceType == 215 || deviceType == 212||deviceType==243||deviceType==245||deviceType==246|| deviceType==231
				|| deviceType == 204 || deviceType == 213|| deviceType == 218 || deviceType == 242|| deviceType == 219 || deviceType==220 ||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237
				|| deviceType == 221|| deviceType==224){
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(R.string.row_upload_interval)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(R.string.row_take_photo)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(R.string.hht_monitor_title)) {
					titleIds.remove(a);

				}
				if (titleIds.get(a).equals(R.string.row_power_schedule)) {
					titleIds.remove(a);

				}
			}
		}



		// The temperature row is removed for these models; 215 loses it only when the serial
		// starts with 21043 or 27060.
		if(deviceType==216 || deviceType==234 || deviceType==227 || (deviceType==215 &&(deviceCode!=null&&deviceCode.indexOf("21043")==0))||deviceType==232 || deviceType==238||(deviceType==215&&(deviceCode!=null&&deviceCode.indexOf("27060")==0))|| deviceType == 212||deviceType==231
				||deviceType==243||deviceType==245||deviceType==246||deviceType == 204 || deviceType == 213|| deviceType == 218 || deviceType == 242|| deviceType==230|| deviceType == 219 || deviceType==220
				||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237|| deviceType == 221|| deviceType==224){
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(R.string.row_temperature)) {
					titleIds.remove(a);
				}
			}
		}

		if(deviceType==217 ||deviceType == 233 || deviceType == 240||deviceType==154||deviceType==177||deviceType==222||deviceType==223){
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(R.string.row_upload_interval)) {
					titleIds.remove(a);
				}
			}
		}

		// 177 drops its SOS, locate, mileage unit and hht_get_mode rows.
		if(deviceType==177){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(R.string.row_sos_number_1)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_sos_number_2)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_sos_center)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_locate)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_mileage_unit)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.hht_get_mode)){
					titleIds.remove(a);
				}
			}
		}


		// R.string.hht_get_mode, R.string.row_restart and R.string.row_power_off are taken out and re-appended at 563–565. This
		// keeps them after the rows added here and after R.string.swithtime.
		if(deviceType== 220||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237||deviceType == 224){
			// These four rows are appended for the 220 group after the main branch, so they follow
			// its other rows.
			titleIds.add(R.string.row_answer_mode);
			titleIds.add(R.string.row_auto_answer);
			titleIds.add(R.string.row_fall_detection);
			titleIds.add(R.string.row_location_mode);

			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(R.string.hht_get_mode)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_restart)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_power_off)){
					titleIds.remove(a);
				}

			}

			// 239 and 244 only gain swithtime; 220 with a 97050 or 7606 serial, and 236, also lose
			// center number.
			if(deviceType==239||deviceType==244){
				titleIds.add(R.string.swithtime);
			} else if((deviceType==220&&deviceCode!=null&&(deviceCode.indexOf("97050")==0||deviceCode.indexOf("7606")==0))||deviceType==236){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==R.string.row_center_number){
						titleIds.remove(i);
					}
				}
				titleIds.add(R.string.swithtime);
			}
			titleIds.add(R.string.hht_get_mode);
			titleIds.add(R.string.row_restart);
			titleIds.add(R.string.row_power_off);
		}

		// 152 and 225 have their own list: 152 adds center number, 225 adds the low battery alarm
		// and the second DND row.
		if (deviceType == 152||deviceType==225) {
			if(deviceType == 152) {
				titleIds.add(R.string.row_center_number);
			}
			titleIds.add(R.string.row_sos_center);
			titleIds.add(R.string.row_drop_alarm);
			titleIds.add(R.string.row_voice_report_2);
			if(deviceType != 152) {
				titleIds.add(R.string.row_low_battery_alarm);
			}
			if(deviceType == 225) {
				titleIds.add(R.string.row_do_not_disturb_2);
			}
			titleIds.add(R.string.hht_hon);
			titleIds.add(R.string.row_work_mode);
			titleIds.add(R.string.hht_get_mode);
			titleIds.add(R.string.row_restart);
			titleIds.add(R.string.row_power_off);
		}

		// R.string.row_factory_reset is appended for every model, including unknown ones. For deviceType 0 the
		// list ends as R.string.row_device_info, R.string.row_password, R.string.row_factory_reset.
		titleIds.add(R.string.row_factory_reset);

		// Final per-model trims run after R.string.row_factory_reset is added, so they can only remove earlier
		// rows, never reorder them.
		if(deviceType == 212) {
			// 212 drops center number, SMS alarm and hht_get_mode; 231 drops center number.
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(R.string.row_center_number)) {
					titleIds.remove(a);
				}
				if (titleIds.get(a).equals(R.string.row_sms_alarm)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(R.string.hht_get_mode)) {
					titleIds.remove(a);
				}
			}
		}else if(deviceType==231){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(R.string.row_center_number)){
					titleIds.remove(a);
				}

			}

		}

		if(deviceType==224){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(R.string.row_center_number)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_sms_alarm)){
					titleIds.remove(a);
				}
			}
		}

		if(deviceType==227){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(R.string.hht_find_title)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(R.string.row_sms_alarm)){
					titleIds.remove(a);
				}
			}
		}
		// codeMap must exist before the adapter's first getView call.
		initResourceMap();
		listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingAdapter(this);
		listView.setAdapter(adapter);
		// 0 is a transparent cache color hint, so the list's background shows through while it
		// scrolls.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index, which is also the index into titleIds.
				handleItemClick(position);
			}
		});
		// The first settings load shows the request's loading dialog.
		requestDeviceSetInfo(true);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 30 dp at density 2.625 is 78.75, and
	 * adding 0.5 before truncation gives 79.
	 */
	public int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * Adapter over titleIds: one row per title, showing the string and, when codeMap has one, its
	 * icon. getItem and getItemId both return the position.
	 */
	private class SettingAdapter extends BaseAdapter {
		private Context context;

		public SettingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return titleIds.size();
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
			RelativeLayout layout = null;
			// A recycled row is reused as it is; its title and icon are set again below.
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(context)
						.inflate(R.layout.setting_item, parent, false);

			} else {
				layout = (RelativeLayout) convertView;
			}

			TextView text = (TextView) layout
					.findViewById(R.id.setting_item_title);
			text.setText(titleIds.get(position));
			final ImageView imageView = (ImageView) layout
					.findViewById(R.id.setting_item_icon);
			// An icon is set only for titles found in codeMap.
			if (codeMap.containsKey(titleIds.get(position))) {
				imageView.setImageResource(codeMap.get(titleIds.get(position)));
			}

			return layout;
		}
	}
}
