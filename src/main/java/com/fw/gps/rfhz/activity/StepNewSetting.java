/*
 * Shows and edits a device's step settings: two text fields, a pedometer check box and three daily
 * time slots. On create it finds the device model, binds the views and asks the server for the
 * stored settings, which onResponse copies into the fields and the slot strings. Leaving by the
 * back button or the back key sends UpdateStep only when either text field differs from what was
 * loaded. The slot dialog and the check box send device commands through sendCommand. Every
 * request reports back to onResponse, which branches on the request type constant.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class StepNewSetting extends Activity implements ApiRequest.ResponseListener, View.OnClickListener {

    /**
     * Request type codes passed to ApiRequest and handed back to onResponse, which uses them to
     * tell the three replies apart, so they must stay distinct.
     */
    private final int requestGetInfo = 0;
    private final int requestUpdateStep = 1;
    private final int requestSendCommand = 2;

    private int modelType;

    private TextView summaryText;
    private EditText layoutEdit;
    private EditText weightEdit;
    private CheckBox pedoCheck;

    /**
     * Only one slot dialog is kept, because showTimeSlotDialog cancels the old one before building
     * a new one.
     */
    Dialog timeDialog;
    /**
     * Slot strings in "start-end" form as loaded from jbqTime, for example "08:00-09:00". They
     * stay null until a reply holds at least three slots, and until then the dialog keeps the
     * layout's default button texts.
     */
    String timeSlot1;
    String timeSlot2;
    String timeSlot3;
    String pedoState;

    /**
     * Parses and formats times of day only. Parsed values all fall on the same base day, so
     * comparing two parsed times compares clock times. The time pickers also format through this
     * field.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Last values loaded from the server. The back handlers compare the edit texts with these to
     * decide whether UpdateStep is needed, and they start empty so that a missing key counts as an
     * empty value.
     */
    String weightValue = "";
    String layoutValue = "";

    /**
     * Fetches the device's stored settings, and the reply comes back to onResponse as
     * requestGetInfo.
     */
    private void loadDeviceSetInfo() {
        ApiRequest request = new ApiRequest(this, requestGetInfo, true, "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Sends the current texts of both edit fields, not the loaded values, so the server receives
     * whatever the user typed.
     */
    private void sendStepUpdate() {
        ApiRequest request = new ApiRequest(this, requestUpdateStep, true, "UpdateStep");
        HashMap<String, Object> params = new HashMap();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("Tizhong", weightEdit.getText().toString());
        params.put("Buju", layoutEdit.getText().toString());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Builds a dialog with three start/end button pairs and fills them in from the loaded slot
     * strings.
     */
    private void showTimeSlotDialog() {
        if (timeDialog != null) {
            timeDialog.cancel();
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_step_settime, null);
        timeDialog = new Dialog(this, R.style.timedialog);
        timeDialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = timeDialog.getWindow().getAttributes();
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so once lp is applied below
        // the dialog spans the width and wraps its height.
        lp.width = -1;
        lp.height = -2;

        TextView segment1 = (TextView) view.findViewById(R.id.time_segment_1);
        TextView segment2 = (TextView) view.findViewById(R.id.time_segment_2);
        TextView segment3 = (TextView) view.findViewById(R.id.time_segment_3);

        segment1.setText(getString(R.string.step_time_segment) + "1");
        segment2.setText(getString(R.string.step_time_segment) + "2");
        segment3.setText(getString(R.string.step_time_segment) + "3");

        Button timeStart1 = (Button) view.findViewById(R.id.time_start_1);
        Button timeEnd1 = (Button) view.findViewById(R.id.time_end_1);
        Button timeStart2 = (Button) view.findViewById(R.id.time_start_2);
        Button timeEnd2 = (Button) view.findViewById(R.id.time_end_2);
        Button timeStart3 = (Button) view.findViewById(R.id.time_start_3);
        Button timeEnd3 = (Button) view.findViewById(R.id.time_end_3);

        if (!TextUtils.isEmpty(timeSlot1)) {
            // split("-")[1] expects a dash in the slot string. For "08:00-09:00", the start button
            // reads 08:00 and the end button reads 09:00.
            timeStart1.setText(timeSlot1.split("-")[0]);
            timeEnd1.setText(timeSlot1.split("-")[1]);
        }

        if (!TextUtils.isEmpty(timeSlot2)) {
            timeStart2.setText(timeSlot2.split("-")[0]);
            timeEnd2.setText(timeSlot2.split("-")[1]);
        }

        if (!TextUtils.isEmpty(timeSlot3)) {
            timeStart3.setText(timeSlot3.split("-")[0]);
            timeEnd3.setText(timeSlot3.split("-")[1]);
        }

        // Binding comes after the texts are set, because each listener captures the time parsed
        // from its button's text at this moment.
        bindTimeButton(timeStart1);
        bindTimeButton(timeEnd1);
        bindTimeButton(timeStart2);
        bindTimeButton(timeEnd2);
        bindTimeButton(timeStart3);
        bindTimeButton(timeEnd3);

        Button timeCancel = (Button) view.findViewById(R.id.time_cancel);
        Button timeSave = (Button) view.findViewById(R.id.time_save);

        timeSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each slot's start time must not be later than its end time
                    Calendar startTime1 = Calendar.getInstance();
                    startTime1.setTime(timeFormat.parse(timeStart1.getText().toString()));
                    Calendar endTime1 = Calendar.getInstance();
                    endTime1.setTime(timeFormat.parse(timeEnd1.getText().toString()));
                    // Calendar.compareTo returns 1 only when the start is later. A slot such as
                    // 08:00-08:00 therefore passes, while 09:00-08:00 shows the error and nothing
                    // is sent.
                    if (startTime1.compareTo(endTime1) == 1) {
                        Toast.makeText(StepNewSetting.this, R.string.step_time_seg_err, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The same two Calendar objects are reused to check slots 2 and 3.
                    startTime1.setTime(timeFormat.parse(timeStart2.getText().toString()));
                    endTime1.setTime(timeFormat.parse(timeEnd2.getText().toString()));
                    if (startTime1.compareTo(endTime1) == 1) {
                        Toast.makeText(StepNewSetting.this, R.string.step_time_seg_err, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startTime1.setTime(timeFormat.parse(timeStart3.getText().toString()));
                    endTime1.setTime(timeFormat.parse(timeEnd3.getText().toString()));
                    if (startTime1.compareTo(endTime1) == 1) {
                        Toast.makeText(StepNewSetting.this, R.string.step_time_seg_err, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Joins the slots as "s-e,s-e,s-e", for example
                    // "08:00-09:00,12:00-13:00,18:00-19:00", the same form the server returns in
                    // jbqTime. The summary shows only slot 1.
                    String sc = timeStart1.getText().toString() + "-" + timeEnd1.getText().toString() + "," + timeStart2.getText().toString() + "-" + timeEnd2.getText().toString() + "," + timeStart3.getText().toString() + "-" + timeEnd3.getText().toString();
                    summaryText.setText(timeStart1.getText().toString() + "-" + timeEnd1.getText().toString());
                    sendCommand("WALKTIME", sc);
                    timeDialog.cancel();
                } catch (ParseException e) {
                    // Reached when any button text is not in HH:mm form. The dialog then stays
                    // open and nothing is sent.
                    e.printStackTrace();
                }
            }}
        );

        timeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.cancel();
            }}
        );

        // Applies the width and height set on lp before the dialog is shown.
        timeDialog.onWindowAttributesChanged(lp);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }


    /**
     * Sends one device command with its parameter string. The reply returns as requestSendCommand,
     * where codes -1 to -5 map to error toasts and any other reply counts as sent.
     */
    private void sendCommand(String cmd, String param) {
        ApiRequest request = new ApiRequest(this, requestSendCommand, true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("CommandType", cmd);
        params.put("Model", 0);
        params.put("Paramter", param);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Attaches a time picker to a button only when the button's text parses as HH:mm. Otherwise
     * the button gets no listener and tapping it does nothing.
     */
    private void bindTimeButton(Button button) {
        try {
            Date d1 = timeFormat.parse(button.getText().toString());
            button.setOnClickListener(new TimeButtonListener(this, d1, button));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String apiName, int type, String response) {
        try {
            // Only state 0 updates the screen; any other state leaves the fields as they are.
            if (type == requestGetInfo) {
                JSONObject obj = new JSONObject(response);
                int state = obj.getInt("state");
                if (state == 0) {
                    if (obj.has("buju")) {
                        layoutValue = obj.getString("buju");
                    }
                    if (obj.has("tizhong")) {
                        weightValue = obj.getString("tizhong");
                    }
                    if (obj.has("pedo")) {
                        pedoState = obj.getString("pedo");
                        // The check box is ticked only for the exact string "1".
                        pedoCheck.setChecked(pedoState.equals("1"));
                    }

                    // jbqTime holds the comma-separated time slots, each as "start-end"
                    String timestr = "";
                    String[] arrTime = null;
                    if (obj.has("jbqTime")) {
                        timestr = obj.getString("jbqTime");
                        arrTime = timestr.split(",");
                    }

                    // At least three comma-separated slots are needed, and any beyond the third
                    // are ignored. With fewer, the slot fields keep their previous values.
                    if (arrTime != null && arrTime.length > 2) {
                        timeSlot1 = arrTime[0];
                        timeSlot2 = arrTime[1];
                        timeSlot3 = arrTime[2];
                        summaryText.setText(timeSlot1);
                    }

                    // The edit texts are filled from the same values the back handlers later
                    // compare against, so an untouched field never triggers UpdateStep.
                    layoutEdit.setText(layoutValue);
                    weightEdit.setText(weightValue);
                }
            } else if (type == requestUpdateStep) {
                response.equals("1");
            } else if (type == requestSendCommand) {
                if (response.equals("-1")) {
                    Toast.makeText(this, R.string.reply_parameter_error, 3000).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(this, R.string.reply_command_not_supported, 3000).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(this, R.string.reply_device_not_found, 3000).show();
                } else if (response.equals("-4")) {
                    Toast.makeText(this, R.string.reply_device_not_online, 3000).show();
                } else if (response.equals("-5")) {
                    Toast.makeText(this, R.string.reply_device_busy, 3000).show();
                } else {
                    Toast.makeText(this, R.string.reply_command_sent, 3000).show();
                }
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or that lacks state, is only logged.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_back) {
            // These guards give equals below a non-null receiver.
            if (layoutValue == null) {
                layoutValue = "";
            }
            if (weightValue == null) {
                weightValue = "";
            }

            // UpdateStep is sent only when a text field differs from its loaded value. For
            // example, loaded "60" and typed "60" sends nothing, while typed "62" sends both
            // fields.
            if (!weightValue.equals(weightEdit.getText().toString()) || !layoutValue.equals(layoutEdit.getText().toString())){
                sendStepUpdate();
            }

            // finish runs right after the call and does not wait for the UpdateStep reply.
            this.finish();

        } else if (id == R.id.step_time_set) {
            showTimeSlotDialog();
        } else if (id == R.id.pedometer_switch) {
            // A CheckBox toggles before its click listener runs, so isChecked already holds the
            // new state: "1" to turn on, "0" to turn off.
            sendCommand("PEDO", pedoCheck.isChecked() ? "1" : "0");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.step_new_settings);
        Application application = (Application)getApplication();

        // With login type 0, the model comes from the matching entry in the application's device
        // list, and if no entry matches, modelType stays 0. Other login types read the model from
        // the preferences.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); ++i) {
                try {
                    JSONObject obj = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(this).getDeviceId() == obj.getInt("id")) {
                        modelType = obj.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    // A malformed entry is skipped and the search goes on.
                    e.printStackTrace();
                }
            }
        } else {
            modelType = AppPrefs.getInstance(this).getDeviceModel();
        }

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.step_time_set).setOnClickListener(this);
        findViewById(R.id.pedometer_switch).setOnClickListener(this);

        summaryText = (TextView) findViewById(R.id.etimestr);
        layoutEdit = (EditText) findViewById(R.id.etBuJu);
        weightEdit = (EditText) findViewById(R.id.etTiZhong);
        // pedometer_switch is both this check box and a click target handled in onClick.
        pedoCheck = (CheckBox) findViewById(R.id.pedometer_switch);
        // Runs after all the views are bound, since onResponse writes into them.
        loadDeviceSetInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Repeats the back button's check so the hardware key also saves changed fields. Returning
        // true consumes the key so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!weightValue.equals(weightEdit.getText().toString()) || !layoutValue.equals(layoutEdit.getText().toString())){
                sendStepUpdate();
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
