/*
 * Shows a three-entry measurement menu (body temperature reset, body temperature monitoring, timed
 * measurement) for the device stored in AppPrefs, and sends the chosen setting to the server as a
 * device command. On start, requestDeviceSettings loads the current BODYTEMP and BTTIMESET strings
 * so the dialogs can prefill from them. Each dialog ends in sendCommand (request type 1). A
 * numeric reply is a command id that requestHandler polls with GetResponse (request type 2) while
 * a progress dialog and a 50-second Timer run. onResponse handles all three request types, and the
 * shared fields commandType, commandId, retryCount, pollTimer and progressDialog carry state
 * between these steps.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

// 量测
public class Measure extends Activity implements ApiRequest.ResponseListener {

    /**
     * Lists the three menu entries; its positions match menuIds, so a click position indexes
     * menuIds directly.
     */
    private ListView listView;
    private MeasureListAdapter adapter;

    /**
     * Shared by the time-picker click listener: it is loaded from the tapped field's text and then
     * receives the picked hour and minute.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Parses and formats the "HH:mm" strings shown in the three time fields, for example "07:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * String resource ids in display order; openItemDialog and the adapter both read it by
     * position, so reordering it reorders the list and the dialog each row opens.
     */
    private List<Integer> menuIds;

    /**
     * Id returned by SendCommandByAPP and passed to every GetResponse poll for that command.
     */
    private int commandId;
    /**
     * Type of the last sent command, set by sendCommand; the timeout and give-up paths check it
     * for "PIC" to pick the toast text.
     */
    private String commandType;
    /**
     * Backstop for a pending command; replaced on each accepted command and cancelled when polling
     * ends.
     */
    private Timer pollTimer;
    /**
     * Number of GetResponse polls made for the current command; it starts at 1 and polling stops
     * after the third unanswered poll.
     */
    private int retryCount;

    /**
     * Maps a menu entry's string resource id to its drawable; entries without a key keep whatever
     * image the row view already has.
     */
    private Map<Integer, Integer> menuIcons;

    /**
     * Device model number; only the body temperature reset dialog reads it.
     */
    private int model;

    /*--- body temperature monitoring ---*/
    private String bodyTempSetting;
    /**
     * Spinner index for the monitoring switch: 0 is the "close" option, 1 the "open" option.
     */
    int bodyTempEnabled = 0;
    /**
     * Monitoring interval the user enters; the dialog accepts 1 to 12 when monitoring is on.
     */
    int bodyTempInterval = 1;

    /**
     * Raw BTTIMESET string from GetDeviceSetInfo, in the form "HH:mm-type,HH:mm-type,HH:mm-type";
     * null until the server sends it.
     */
    private String timeSetting;
    private LinearLayout timeSettingLayout;
    EditText firstTimeEdit;
    EditText secondTimeEdit;
    EditText thirdTimeEdit;
    /**
     * Prefill values for the three time fields; they stay "00:00" with type 0 until a server
     * setting with at least three items is parsed.
     */
    String firstTime = "00:00";
    String secondTime = "00:00";
    String thirdTime = "00:00";
    /**
     * Spinner indexes for the three times (0 off, 1 on); the spinner listeners write them
     * immediately, even if the dialog is then cancelled.
     */
    int firstTimeType = 0;
    int secondTimeType = 0;
    int thirdTimeType = 0;


    /**
     * Reused by the reset and time dialogs; the monitoring dialog builds its own local builder
     * instead.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Non-null exactly while a command's progress dialog is up; the timeout task tests it to tell
     * whether the wait is still open.
     */
    private ProgressDialog progressDialog;
    /**
     * Handlers created without a Looper bind to the thread that builds the Activity, so these
     * messages run on the main thread even when posted from elsewhere.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // A new dialog is built for every message and stored in the field, which
                // dismissProgressHandler later clears.
                progressDialog = new ProgressDialog(Measure.this);
                progressDialog.setMessage(getResources().getString(R.string.common_executing_command));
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
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // Clearing the field after dismissing is what tells the Timer task that the wait
                // already ended.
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
     * Sends one GetResponse poll for commandId; onResponse type 2 decides whether to send this
     * message again.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // request type 2: poll for the device's response
                ApiRequest api = new ApiRequest(Measure.this, 2
                        , false, "GetResponse");
                HashMap<String, Object> params = new HashMap<>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppPrefs.getInstance(Measure.this).getTimeZone());
                api.setResponseListener(Measure.this);
                api.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keys are the same string ids held in menuIds, so the adapter can look up an icon per row.
     */
    private void initMenuIcons() {

        menuIcons = new HashMap<>();

        menuIcons.put(R.string.common_body_temp_reset, R.drawable.icon29);
        menuIcons.put(R.string.common_body_temp_monitor, R.drawable.icon68);
        menuIcons.put(R.string.common_time_set, R.drawable.icon40);
    }

    /**
     * Prefills from bodyTempSetting when present, otherwise from the current fields, then
     * validates the interval before sending "enabled,interval".
     */
    private void showBodyTempDialog(String title) {

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Order matters: index 0 is close and index 1 is open, so the spinner position is used
        // directly as bodyTempEnabled.
        String[] options = {getResources().getString(R.string.common_close)
                , getResources().getString(R.string.common_open)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);

        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);

        final EditText bodyTempEdit = new EditText(this);
        bodyTempEdit.setHint(R.string.common_body_temp_monitor_hint);
        bodyTempEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // TYPE_CLASS_NUMBER and a length of 6 keep the text to at most 999999, so Integer.parseInt
        // cannot overflow.
        bodyTempEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        if (TextUtils.isEmpty(bodyTempSetting)) {
            spinner.setSelection(bodyTempEnabled);
            bodyTempEdit.setEnabled(false);
        } else {
            try {

                // For example, "1,4" gives bodyTempEnabled 1 and bodyTempInterval 4. With fewer
                // than two values, the fields keep their previous values.
                String[] values = bodyTempSetting.split(",");
                if (values.length > 1) {
                    bodyTempEnabled = Integer.parseInt(values[0]);
                    bodyTempInterval = Integer.parseInt(values[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bodyTempEnabled == 0) {
                spinner.setSelection(0);
                bodyTempEdit.setEnabled(false);
            } else {
                spinner.setSelection(1);
                bodyTempEdit.setEnabled(true);
                bodyTempEdit.setText(String.valueOf(bodyTempInterval));
            }
        }

        layout.addView(spinner);
        layout.addView(bodyTempEdit);

        // Only enables or disables the interval field; the chosen position is read again when OK
        // is pressed.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        bodyTempEdit.setEnabled(false);
                        break;
                    case 1:
                        bodyTempEdit.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).
                setTitle(title);

        dialogBuilder.setView(layout);
        dialogBuilder.setNegativeButton(getString(R.string.common_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        dialogBuilder.setPositiveButton(getString(R.string.common_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // With monitoring off, the previous interval is still sent, for example
                        // "0,1".
                        if (spinner.getSelectedItemPosition() == 0) {
                            bodyTempEnabled = spinner.getSelectedItemPosition();
                        } else {

                            // The fields are assigned before the range check, so a rejected entry
                            // such as 13 stays in bodyTempInterval. The return only skips sending,
                            // because the dialog still closes on any button.
                            if (bodyTempEdit.getText().toString().length() > 0) {
                                bodyTempEnabled = spinner.getSelectedItemPosition();
                                bodyTempInterval = Integer.parseInt(bodyTempEdit.getText().toString());

                                if (bodyTempInterval < 1 || bodyTempInterval > 12) {
                                    Toast.makeText(Measure.this, getResources().getString(R.string.common_body_temp_monitor_hint), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(Measure.this, getResources().getString(R.string.common_body_temp_monitor_hint), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // For example, "open" with an interval of 4 sends the parameter "1,4".
                        sendCommand("BODYTEMP", "" + bodyTempEnabled + "," + bodyTempInterval, 1);
                    }
                }
        );

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Asks for the device's stored settings; onResponse type 0 copies the BODYTEMP and BTTIMESET
     * values into fields for the next dialog.
     */
    private void requestDeviceSettings(boolean isLoad) {

        // request type 0: device settings
        ApiRequest api = new ApiRequest(Measure.this, 0
                , isLoad, "GetDeviceSetInfo");

        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());

        api.setResponseListener(Measure.this);
        api.execute(params);
    }

    /**
     * Confirms a reset; sends BODYTEMP2 only for the listed model numbers, and for any other model
     * OK just closes the dialog.
     */
    private void showBodyTempResetDialog(String title) {

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).
                setMessage(R.string.command_body_temp_reset_desc).
                setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).
                setPositiveButton(getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (model == 220
                                        || model == 236
                                        || model == 239
                                        || model == 244
                                        || model == 224
                                        ) {
                                    sendCommand("BODYTEMP2", "", 1);
                                }

                            }
                        }

                );
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Every caller in this class passes request type 1, so the reply is handled in the command
     * branch of onResponse.
     */
    private void sendCommand(String commandType, String param, int requestType) {


        // Stored before the request starts so that onResponse and the Timer task can read the type
        // of the pending command.
        this.commandType = commandType;

        ApiRequest api = new ApiRequest(Measure.this, requestType, true
                , "SendCommandByAPP");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("CommandType", commandType);
        params.put("Model", 0);
        // The key is spelled "Paramter" as shown; the request sends it under that exact name.
        params.put("Paramter", param);

        api.setResponseListener(Measure.this);
        api.execute(params);

    }


    /**
     * Matches by string resource id rather than by position, so an id outside these three opens
     * nothing.
     */
    private void openItemDialog(int position) {
        // equals is used because the list holds boxed Integers.
        if (menuIds.get(position).equals(R.string.common_body_temp_reset)) {
            showBodyTempResetDialog(getResources().getString(R.string.common_body_temp_reset));
        } else if (menuIds.get(position).equals(R.string.common_body_temp_monitor)) {
            showBodyTempDialog(getResources().getString(R.string.common_body_temp_monitor));
        } else if (menuIds.get(position).equals(R.string.common_time_set)) {
            showTimeSetDialog(getResources().getString(R.string.common_time_set));
        }
    }

    /**
     * Builds three rows, each with a read-only time field and an off/on spinner. The neutral
     * button sends an empty BTTIMESET, and the positive button sends the three rows in the same
     * format that is parsed here.
     */
    private void showTimeSetDialog(String title) {
        // setting format: HH:mm-type,HH:mm-type,HH:mm-type

        if (!TextUtils.isEmpty(timeSetting)) {
            String[] items;
            String[] values;

            // For example, "07:30-1,12:00-0,20:15-1" gives firstTime "07:30" with type 1,
            // secondTime "12:00" with type 0 and thirdTime "20:15" with type 1. Each of the first
            // three items needs a "-" and an integer after it.
            items = timeSetting.split(",");
            if (items.length > 2) {
                values = items[0].split("-");
                firstTime = values[0];
                firstTimeType = Integer.parseInt(values[1]);

                values = items[1].split("-");
                secondTime = values[0];
                secondTimeType = Integer.parseInt(values[1]);

                values = items[2].split("-");
                thirdTime = values[0];
                thirdTimeType = Integer.parseInt(values[1]);
            }
        }

        timeSettingLayout = new LinearLayout(this);
        timeSettingLayout.setOrientation(LinearLayout.VERTICAL);
        timeSettingLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all three time fields, so they get the same
        // margins.
        params.setMargins(20, 0, 10, 0);

        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout1Params.setMargins(0, 5, 0, 0);
        timeSettingLayout.addView(layout1, layout1Params);
        // Not focusable and no cursor, so the soft keyboard never opens; the text changes only
        // through the time picker set up below.
        firstTimeEdit = new EditText(this);
        firstTimeEdit.setCursorVisible(false);
        firstTimeEdit.setFocusable(false);
        firstTimeEdit.setFocusableInTouchMode(false);
        firstTimeEdit.setText(firstTime);
        layout1.addView(firstTimeEdit, params);

        // Position 0 is off and 1 is on, matching the stored type digit passed to setSelection.
        String[] options = {getResources().getString(R.string.time_set_mode_off)
                , getResources().getString(R.string.time_set_mode_on)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);

        final Spinner spinner1 = new Spinner(this);
        spinner1.setAdapter(adapter);
        spinner1.setSelection(firstTimeType);

        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        firstTimeType = 0;
                        break;
                    case 1:
                        firstTimeType = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        layout1.addView(spinner1);


        // LinearLayout is horizontal by default, so rows 2 and 3 lay out like row 1 without
        // setting an orientation.
        LinearLayout layout2 = new LinearLayout(this);
        LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout2Params.setMargins(0, 5, 0, 0);
        timeSettingLayout.addView(layout2, layout2Params);
        secondTimeEdit = new EditText(this);
        secondTimeEdit.setCursorVisible(false);
        secondTimeEdit.setFocusable(false);
        secondTimeEdit.setFocusableInTouchMode(false);
        secondTimeEdit.setText(secondTime);
        layout2.addView(secondTimeEdit, params);

        String[] options2 = {getResources().getString(R.string.time_set_mode_off)
                , getResources().getString(R.string.time_set_mode_on)};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options2);

        final Spinner spinner2 = new Spinner(this);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(secondTimeType);

        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        secondTimeType = 0;
                        break;
                    case 1:
                        secondTimeType = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        layout2.addView(spinner2);

        LinearLayout layout3 = new LinearLayout(this);
        LinearLayout.LayoutParams layout3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout3Params.setMargins(0, 5, 0, 0);
        timeSettingLayout.addView(layout3, layout3Params);
        thirdTimeEdit = new EditText(this);
        thirdTimeEdit.setCursorVisible(false);
        thirdTimeEdit.setFocusable(false);
        thirdTimeEdit.setFocusableInTouchMode(false);
        thirdTimeEdit.setText(thirdTime);
        layout3.addView(thirdTimeEdit, params);

        String[] options3 = {getResources().getString(R.string.time_set_mode_off)
                , getResources().getString(R.string.time_set_mode_on)};
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options3);

        final Spinner spinner3 = new Spinner(this);
        spinner3.setAdapter(adapter3);
        spinner3.setSelection(thirdTimeType);

        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        thirdTimeType = 0;
                        break;
                    case 1:
                        thirdTimeType = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        layout3.addView(spinner3);


        // A single listener serves all three fields; the clicked view is cast to EditText, so it
        // must only be attached to those fields.
        OnClickListener onClickListener = new OnClickListener() {
            public void onClick(View view) {
                final EditText timeEdit = (EditText) view;

                // Seeds the picker with the field's current time; text that does not parse as
                // HH:mm falls back to today at 00:00.
                try {
                    calendar.setTime(timeFormat.parse(timeEdit.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();

                    Date date = new Date();
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);

                    calendar.setTime(date);
                }

                // The final true argument makes the picker use a 24-hour clock, matching the
                // "HH:mm" pattern.
                TimePickerDialog dialog = new TimePickerDialog(Measure.this, new TimePickerDialog.OnTimeSetListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        view.clearFocus();
                        // For example, picking 7 and 5 gives "07:05" in the tapped field.
                        calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour().intValue());
                        calendar.set(Calendar.MINUTE, view.getCurrentMinute().intValue());
                        timeEdit.setText(timeFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                dialog.show();
            }
        };

        // The positive button reads these fields, not firstTime to thirdTime, so picked times are
        // only sent on save and are not kept in those fields.
        firstTimeEdit.setOnClickListener(onClickListener);
        secondTimeEdit.setOnClickListener(onClickListener);
        thirdTimeEdit.setOnClickListener(onClickListener);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).
                setView(timeSettingLayout).
                setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).
                setNeutralButton(getString(R.string.common_time_set_empty),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty parameter is the one sent by the button labelled with
                                // common_time_set_empty.
                                sendCommand("BTTIMESET", "", 1);
                            }
                        }

                ).
                setPositiveButton(getString(R.string.common_time_set_empty_save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // For example, this sends "07:30-1,12:00-0,20:15-1", the same
                                // layout that is parsed at the top of this method.
                                sendCommand("BTTIMESET", firstTimeEdit.getText().toString() + "-" + firstTimeType
                                        + "," + secondTimeEdit.getText().toString() + "-" + secondTimeType
                                        + "," + thirdTimeEdit.getText().toString() + "-" + thirdTimeType, 1);
                            }
                        }

                );
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Single callback for all ApiRequest calls; requestType selects the branch and tag is not
     * read.
     */
    @Override
    public void onResponse(String tag, int requestType, String result) {
        JSONObject object;
        int state;

        // request types: 0 device settings, 1 send command, 2 poll response
        if (requestType == 0) {
            try {
                // A missing state key or malformed JSON is only logged, leaving the stored
                // settings unchanged.
                object = new JSONObject(result);
                state = object.getInt("state");

                if (state == 0) {

                    // An absent key keeps the previously stored string, so the dialogs keep
                    // showing the older setting.
                    if (object.has("BODYTEMP")) {
                        bodyTempSetting = object.getString("BODYTEMP");
                    }
                    if (object.has("BTTIMESET")) {
                        timeSetting = object.getString("BTTIMESET");
                    }

                } else if (state == 2002) {
                    Toast.makeText(this, R.string.common_device_unable_to_associate, Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(this, R.string.common_failed_to_get_server_data, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 1) {
            // The command reply is a plain string: "-1" to "-5" are error codes, and anything else
            // is treated as the new command id.
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.common_device_cannot_find, Toast.LENGTH_LONG).show();
            } else if (result.equals("-2")) {
                Toast.makeText(this, R.string.common_device_is_blocked, Toast.LENGTH_LONG).show();
            } else if (result.equals("-3")) {
                Toast.makeText(this, R.string.common_device_version_low, Toast.LENGTH_LONG).show();
            } else if (result.equals("-4")) {
                Toast.makeText(this, R.string.common_device_command_format_error, Toast.LENGTH_LONG).show();
            } else if (result.equals("-5")) {
                Toast.makeText(this, R.string.common_device_permission_limit, Toast.LENGTH_LONG).show();
                // After the permission error, the settings are reloaded without the flag that
                // requestDeviceSettings names isLoad.
                requestDeviceSettings(false);
            } else {

                // The dialog is shown through a Handler message, so it appears on a later
                // main-thread turn.
                showProgressHandler.sendEmptyMessage(0);

                // Any backstop left from an earlier command is cancelled first, so only one Timer
                // can fire for the current wait.
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer.purge();
                }
                pollTimer = new Timer();
                // Fires once after 50 s (30 s plus 20 s). If the progress dialog is still up by
                // then, it reports that the device did not reply and closes the wait.
                pollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Toast.makeText needs a Looper on the calling thread, and a Timer thread
                        // has none of its own, so this runs on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {

                                    if (commandType.equals("PIC")) {
                                        Toast.makeText(Measure.this, R.string.common_unable_to_get_picture_from_device, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(Measure.this, R.string.common_have_not_rely_command_from_device, Toast.LENGTH_LONG).show();
                                    }

                                    dismissProgressHandler.sendEmptyMessage(0);
                                }

                                // Runs even when the wait already ended, so the field does not
                                // keep pointing at a Timer that has fired.
                                pollTimer = null;
                            }
                        });
                    }
                }, 30 * 1000 + 20 * 1000);

                // Reset before the first poll so the three-poll limit counts from this command.
                retryCount = 1;
                // A non-numeric reply that is not one of the error codes makes parseInt throw a
                // NumberFormatException here.
                commandId = Integer.parseInt(result);

                // commandId is set above before this message is sent, so the first poll carries
                // the new id.
                requestHandler.sendEmptyMessage(0);
            }
        } else if (requestType == 2) {
            try {
                object = new JSONObject(result);
                state = object.getInt("state");

                if (state == 0) {
                    // A value of 0 means the device has not answered yet; any other value counts
                    // as answered.
                    int isResponse = object.getInt("isResponse");

                    if (isResponse == 0) {
                        // Poll 1 is sent at once, polls 2 and 3 each come 5 s after the previous
                        // reply, and a third isResponse of 0 ends the wait.
                        if (retryCount < 3) {
                            retryCount++;

                            requestHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                        } else {
                            if (commandType.equals("PIC")) {
                                Toast.makeText(this, R.string.common_unable_to_get_picture_from_device, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, R.string.common_have_not_rely_command_from_device, Toast.LENGTH_LONG).show();
                            }


                            // Cancelling the Timer here stops it from showing a second "no reply"
                            // toast later.
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer.purge();
                            }

                            dismissProgressHandler.sendEmptyMessage(0);
                        }
                    } else {

                        // Once the device answers, the wait is closed and the settings are fetched
                        // again, so the next dialog prefills with the applied values.
                        Toast.makeText(this, R.string.reply_device_answered, Toast.LENGTH_LONG).show();

                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer.purge();
                        }

                        dismissProgressHandler.sendEmptyMessage(0);
                        requestDeviceSettings(false);
                    }
                } else if (state == 2002) {

                    // A 2002 state or any other non-zero state ends the wait at once, with no
                    // further polls.
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer.purge();
                    }

                    dismissProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.common_device_unable_to_associate, Toast.LENGTH_LONG).show();
                } else {

                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer.purge();
                    }

                    dismissProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.common_failed_to_get_server_data, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the device model, fills the menu, wires the list and back button, then starts
     * loading the settings the dialogs prefill from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicestate);
        // This is the default; for login type 0 it is replaced by the model of the matching entry
        // in the application's device list.
        model = AppPrefs.getInstance(this).getDeviceModel();
        Application app = (Application) Measure.this.getApplication();
        if (AppPrefs.getInstance(this).getLoginType() == 0) {

            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    JSONObject jsonObject = Application.getDeviceList().getJSONObject(i);
                    // Matches on the stored device id. If no entry matches, or an entry lacks "id"
                    // or "model", the value read from AppPrefs stays.
                    if (AppPrefs.getInstance(this).getDeviceId() == jsonObject.getInt("id")) {
                        model = jsonObject.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            model = AppPrefs.getInstance(this).getDeviceModel();
        }
        Log.e("aaa","-----model==="+model);

        // The order added here is the order shown, and it is the order openItemDialog resolves by
        // position.
        menuIds = new LinkedList<Integer>();

        menuIds.add(R.string.common_body_temp_reset);
        menuIds.add(R.string.common_body_temp_monitor);
        menuIds.add(R.string.common_time_set);

        // Must run before the adapter is attached, because getView reads menuIcons for each row.
        initMenuIcons();

        listView = (ListView) findViewById(R.id.listview);
        adapter = new MeasureListAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItemDialog(position);
            }
        });

        findViewById(R.id.btn_back_maintitle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Measure.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.lblTitle_maintitle);
        textView.setText(getResources().getString(R.string.maintitle_measure));

        // The dialogs can open before this reply arrives; in that case they prefill from the
        // default field values.
        requestDeviceSettings(true);
    }

    /**
     * Draws one row per menuIds entry, showing the string resource as text and the mapped drawable
     * as the icon.
     */
    private class MeasureListAdapter extends BaseAdapter {

        private Context context;

        public MeasureListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout;

            // Reuses a recycled row when the ListView supplies one, and inflates a new one only
            // when it does not.
            if (convertView == null) {
                layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.adapter_measure_list, parent, false);
            } else {
                layout = (RelativeLayout) convertView;
            }

            TextView nameView = (TextView) layout.findViewById(R.id.tv_name);
            // The int overload of setText treats the value as a string resource id.
            nameView.setText(menuIds.get(position));

            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_measure);
            // With no mapped icon, a recycled row would keep its old image; all three current
            // entries have icons.
            if (menuIcons.containsKey(menuIds.get(position))) {
                imageView.setImageResource(menuIcons.get(menuIds.get(position)));
            }
            return layout;
        }

        @Override
        public int getCount() {
            return menuIds.size();
        }

        /**
         * Returns the position itself; callers look up the entry through menuIds instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
