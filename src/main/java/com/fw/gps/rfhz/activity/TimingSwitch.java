/*
 * Shows two timed switch entries, sunny and rainy, each with a start time and an on/off check box
 * filled from intent extras. Changing either check box or picking a new time sends that entry's
 * command through SendCommandByAPP. A reply that is not an error code is a command id. For it, the
 * screen shows a progress dialog, starts a 50-second timeout and polls GetResponse up to three
 * times, five seconds apart, until the device answers. Replies reach onResponse with type 1 for a
 * send and type 2 for a poll. The handlers and the timer's work run on the main thread, which owns
 * the dialog and timer fields.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fw.gps.rfhz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingSwitch extends Activity implements ApiRequest.ResponseListener {

    SimpleDateFormat timeFormat;
    /**
     * Id returned by the last successful send; each poll asks about this id.
     */
    private int commandId;

    /**
     * Raw intent extras in "hour,minute,flag,..." form.
     */
    private String rainyValue;
    private String sunnyValue;

    private CheckBox rainyCheck;
    private CheckBox sunnyCheck;
    private TextView rainyTime;
    private TextView sunnyTime;
    private RelativeLayout rainyRow;
    private RelativeLayout sunnyRow;

    /**
     * Shared by both time views, and set from the tapped view's text before each picker opens.
     */
    private Calendar calendar;

    /**
     * Number of GetResponse queries made for the current command, counting from 1.
     */
    private int retryCount;
    /**
     * Holds at most one pending timeout, because each new send cancels the previous timer before
     * starting another.
     */
    Timer timeoutTimer;
    private ProgressDialog progressDialog;


    /**
     * Handlers created during field initialisation bind to the thread that creates the activity,
     * the main thread, so dialog work posted through them runs there.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                // A new dialog is made each time, and this field holds the one the hide handler
                // dismisses.
                progressDialog = new ProgressDialog(TimingSwitch.this);
                progressDialog.setMessage(getResources().getString(R.string.please_wait_loading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                // The null check lets hide run more than once without failing, for example from
                // both the timeout and a poll result.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Asks the server whether the device has answered the sent command
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                // Type 2 routes the reply to the polling branch of onResponse.
                ApiRequest request = new ApiRequest(TimingSwitch.this, 2, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                // commandId must already hold the id from the send reply before this runs.
                params.put("CommandID", commandId);
                params.put("TimeZones", AppPrefs.getInstance(TimingSwitch.this).getTimeZone());
                request.setResponseListener(TimingSwitch.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the parameter by replacing the colon in the shown time, then appends the check flag
     * and fixed fields. Sunny at 07:30, checked, gives "07,30,1,0,0,1111111" with SPOF4GKJ, while
     * rainy gives "07,30,1,0,1,1111111" with SPOF4GGJ.
     */
    private void sendTimingCommand(int type) {
        ApiRequest request;
        String cmd = "";
        String param = "";
        // Type 0 means the sunny entry, and any other value means rainy.
        if (type == 0) {
            param = sunnyTime.getText().toString().replace(":", ",") + "," + (sunnyCheck.isChecked() ? "1" : "0") + ",0,0,1111111";
            cmd = "SPOF4GKJ";
        } else {
            param = rainyTime.getText().toString().replace(":", ",") + "," + (rainyCheck.isChecked() ? "1" : "0") + ",0,1,1111111";
            cmd = "SPOF4GGJ";
        }

        // Type 1 sends the reply to the send branch of onResponse.
        request = new ApiRequest(this, 1, true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("CommandType", cmd);
        params.put("Model", 0);
        params.put("Paramter", param);
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onResponse(String apiname, int type, String resp) {
        // Codes -1 to -5 are errors, and any other reply is taken as the command id.
        if (type == 1) {
            if (resp.equals("-1")) {
                Toast.makeText(this, R.string.reply_parameter_error, Toast.LENGTH_LONG).show();
            } else if (resp.equals("-2")) {
                Toast.makeText(this, R.string.reply_command_not_supported, Toast.LENGTH_LONG).show();
            } else if (resp.equals("-3")) {
                Toast.makeText(this, R.string.reply_device_not_found, Toast.LENGTH_LONG).show();
            } else if (resp.equals("-4")) {
                Toast.makeText(this, R.string.reply_device_not_online, Toast.LENGTH_LONG).show();
            } else if (resp.equals("-5")) {
                Toast.makeText(this, R.string.reply_device_busy, Toast.LENGTH_LONG).show();
            } else {
                showProgressHandler.sendEmptyMessage(0);
                // Cancels a timeout left from an earlier send, so only the newest command's timer
                // runs.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread has no Looper to show a Toast, so this runs on the
                        // main thread, which also owns the dialog and the timer fields.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If a poll result already hid the dialog, progressDialog is null
                                // and no toast appears. The timer field is cleared either way.
                                if (progressDialog != null) {
                                    Toast.makeText(TimingSwitch.this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
                                    hideProgressHandler.sendEmptyMessage(0);
                                }
                                timeoutTimer = null;
                            }
                        });
                    }
                }, 50000);
                // Counts the immediate query below as the first of at most three.
                retryCount = 1;
                // The reply must be an integer here, and it becomes the id that every poll sends.
                commandId = Integer.parseInt(resp);
                // The first poll goes out at once, and each later one is delayed by five seconds.
                queryHandler.sendEmptyMessage(0);
            }

        } else if (type == 2) {
            try {
                JSONObject obj = new JSONObject(resp);
                int returnStatus = obj.getInt("state");
                if (returnStatus == 0) {
                    int isResponse = obj.getInt("isResponse");
                    if (isResponse == 0) {
                        // With retryCount starting at 1, queries go out at about 0, 5 and 10
                        // seconds. After the third no-answer, retryCount is 3 and the wait ends
                        // with a toast.
                        if (retryCount < 3) {
                            retryCount++;
                            queryHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            Toast.makeText(this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                            }
                            hideProgressHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // RESULT_OK with the original intent tells the calling activity that the
                        // device answered.
                        this.setResult(RESULT_OK, this.getIntent());
                        Toast.makeText(this, R.string.reply_device_answered, Toast.LENGTH_LONG).show();
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }

                        hideProgressHandler.sendEmptyMessage(0);
                    }
                } else if (returnStatus == 2002) {
                    // The code maps state 2002 to the device being offline, and polling stops.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.reply_device_offline, Toast.LENGTH_LONG).show();
                } else {
                    // Any other state stops polling and reports a server error.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks a key, is only logged. The progress
                // dialog then stays until the 50-second timeout hides it.
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.light_timing_layout);

        timeFormat = new SimpleDateFormat("HH:mm");
        calendar = Calendar.getInstance();

        rainyCheck = (CheckBox) findViewById(R.id.whichLightRain);
        sunnyCheck = (CheckBox) findViewById(R.id.whichLightSun);
        sunnyTime = (TextView) findViewById(R.id.sun_start_time);
        rainyTime = (TextView) findViewById(R.id.rain_start_time);
        sunnyRow = (RelativeLayout) findViewById(R.id.sunny_time);
        rainyRow = (RelativeLayout) findViewById(R.id.rainy_time);

        // Each extra reads "hour,minute,flag,...". For example, "06,45,1" shows 06:45 with the box
        // ticked, and any flag other than "1" leaves the box as laid out.
        rainyValue = getIntent().getStringExtra("SPOF4GGJ");
        sunnyValue = getIntent().getStringExtra("SPOF4GKJ");
        // A short extra throws and is only logged. With two parts, the time is still shown but the
        // flag is skipped.
        try {
            if (rainyValue != null && rainyValue.length() > 0) {
                String[] arrRainy = rainyValue.split(",");
                rainyTime.setText(arrRainy[0] + ":" + arrRainy[1]);
                if (arrRainy[2].equals("1")) {
                    rainyCheck.setChecked(true);
                }
            }

            if (sunnyValue != null && sunnyValue.length() > 0) {
                String[] arrSunny = sunnyValue.split(",");
                sunnyTime.setText(arrSunny[0] + ":" + arrSunny[1]);
                if (arrSunny[2].equals("1")) {
                    sunnyCheck.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimingSwitch.this.finish();
            }
        });


        // These listeners are attached after the initial setChecked calls, so loading the extras
        // sends no command. From here on, every change, checked or unchecked, sends that entry's
        // command.
        sunnyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {
                sendTimingCommand(0);
            }
        });

        rainyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {
                sendTimingCommand(1);
            }
        });

        // Shared by both time views, and the tapped view decides which entry is updated and sent.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Text that does not parse as HH:mm makes the picker open at midnight today.
                try {
                    Date date = timeFormat.parse(((TextView) view).getText().toString());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Date date = new Date();
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);
                    calendar.setTime(date);
                }
                TimePickerDialog dialog = new TimePickerDialog(TimingSwitch.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view2, int hour, int minute) {
                        view2.clearFocus();

                        // Read after clearFocus, which ends any text edit inside the picker.
                        calendar.set(Calendar.HOUR_OF_DAY, view2.getCurrentHour());
                        calendar.set(Calendar.MINUTE, view2.getCurrentMinute());
                        ((TextView) view).setText(timeFormat.format(calendar.getTime()));
                        // The send follows setText because sendTimingCommand reads the time from
                        // the view.
                        if (view == sunnyTime) {
                            sendTimingCommand(0);
                        } else {
                            sendTimingCommand(1);
                        }
                    }
                },calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
        };

        sunnyTime.setOnClickListener(listener);

        rainyTime.setOnClickListener(listener);

        // The whole row forwards its tap to the time view so the tap opens the same picker.
        sunnyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunnyTime.performClick();
            }
        });
        rainyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rainyTime.performClick();
            }
        });
    }
}
