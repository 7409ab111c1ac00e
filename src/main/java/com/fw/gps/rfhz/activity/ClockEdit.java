/*
 * Runs a screen that edits one reminder or alarm entry, which arrives in the launch intent and is
 * shown in a time picker, a type radio group, weekday and slot check boxes, an enable toggle, a
 * text field and a voice recorder. Widget listeners write the edits back into the shared fields
 * type, week, enabled, indexes and time, which saveAndReturn reads when Save is tapped. With
 * setType 1 the entry goes to the server as a TAKEPILLS command, and the device's answer is polled
 * at most three times, 5000 ms apart, under a 50000 ms timer, with the result intent returned only
 * on success. Otherwise the values go straight back to the caller as the activity result. A
 * recorded clip is uploaded as hex; the returned server path can later be downloaded and played.
 */
package com.fw.gps.rfhz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;
import com.fw.gps.util.RecordButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import common.ApiRequest;
import common.AppPrefs;
import common.AudioRecorder;
import common.FileCopier;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockEdit extends Activity implements View.OnClickListener, ApiRequest.ResponseListener {

    private TextView titleText;

    private Button saveButton;
    private ToggleButton enableToggle;
    private TextView enabledText;
    private TextView disabledText;
    private RadioGroup typeGroup;
    private RadioButton typeOneButton;
    private RadioButton typeTwoButton;
    private RadioButton typeThreeButton;
    /**
     * Holds "1", "2" or "3" from the intent or from the checked radio button's tag; only "3" shows
     * the weekday row and adds week to the command.
     */
    private String type;
    private TimePicker timePicker;
    /**
     * Holds "HH:mm". onCreate parses it, so the extra must contain a colon, and saveAndReturn
     * rebuilds it zero-padded from the picker.
     */
    private String time;
    private CheckBox dayBox0;
    private CheckBox dayBox1;
    private CheckBox dayBox2;
    private CheckBox dayBox3;
    private CheckBox dayBox4;
    private CheckBox dayBox5;
    private CheckBox dayBox6;
    private CheckBox indexBox0;
    private CheckBox indexBox1;
    private CheckBox indexBox2;
    private CheckBox indexBox3;
    private CheckBox indexBox4;
    /**
     * The five slot boxes in order, so that box i stands for slot number i + 1; selectIndex makes
     * them behave as a single-choice group.
     */
    private CheckBox[] indexBoxes;

    /**
     * Holds "1" or "0", read from the intent and then kept in step by the toggle listener;
     * onCreate calls equals on it, so the extra must be present.
     */
    private String enabled;
    private EditText alertEdit;

    private LinearLayout weekLayout;
    /**
     * Holds one '0' or '1' per weekday box, positions 0 to 6; an intent value replaces this
     * default only when it is exactly seven characters, which keeps charAt(d) in bindDayBox in
     * range.
     */
    private String week = "0000000";

    private int hour;
    private int minute;

    private RelativeLayout voiceLayout;
    private RecordButton recordButton;
    private AudioRecorder audioRecorder;
    private float voiceLength;
    /**
     * Server path of the voice clip, taken from the intent or from the upload reply; its last '/'
     * segment becomes the local file name when playing.
     */
    private String voicePath;
    private ImageView playView;
    /**
     * Id the server returned for the sent command; each poll in sendCommandHandler asks about this
     * id.
     */
    private int commandId;
    /**
     * Counts polls already issued for the current command; onResponse sets it to 1 for the first
     * poll and compares it with retryLimit.
     */
    private int retryCount;
    private final int retryLimit = 3;
    /**
     * Non-null only while a submit is in progress; the timeout task checks this to decide whether
     * the server's answer is still outstanding.
     */
    private ProgressDialog progressDialog;
    private LinearLayout indexLayout;
    /**
     * Device model number; it picks which rows are shown, the validation rule and the command
     * layout, and stays 0 when no device entry matches.
     */
    private int model;
    /**
     * Initial slot number as a string, from the "confing_lain" extra; bindIndexBoxes turns it into
     * the checked slot.
     */
    private String config;
    private String originalAlert;
    /**
     * 1 sends the edit to the device as a command; any other value, including the default 0,
     * returns it to the caller. When 0, the type, time and enable rows are hidden.
     */
    private int setType;
    /**
     * Read from the "Type" extra with default 1; only the value 2 makes saveAndReturn insist on
     * alert text, and on a voice path for most models.
     */
    private int sourceType;
    /**
     * Position of the entry as passed in by the caller, copied unchanged into the command string.
     */
    private int index;
    Timer timeoutTimer;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * An empty string means nothing is playing; playVoice compares it with the requested path to
     * turn a second tap into a stop.
     */
    String playingPath = "";
    /**
     * Selected slot number as a string, "1" to "5"; it is added to the result intent only for
     * models 221, 222 and 223.
     */
    private String indexes = "1";
    private int permissionRequestCode = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (grantResults.length) {
            case 1:{
                int grantResult = grantResults[0];
            }
            break;
            default:
                break;
        }

    }

    /**
     * Receives the download thread's outcome on the thread that created the activity: what -1
     * means the download failed and nothing plays; otherwise the "name" entry is joined to the
     * same HealthyRecord directory that the recorder uses.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != -1) {
                String name = msg.getData().getString("name");
                playVoice(Application.getInstance().getContext().getFilesDir().getAbsolutePath() + "/HealthyRecord/" + name);
            }
        }

    };

    /**
     * Shows the voice row when the upload reply in onResponse posts what 1; routing this through
     * the handler makes the visibility change on the handler's thread.
     */
    private Handler showVoiceHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    voiceLayout.setVisibility(View.VISIBLE);
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Toggles playback. Any current clip is stopped first; the same path then simply ends there,
     * while a new path is reset, prepared synchronously and started. The completion listener
     * clears playingPath so the next tap replays rather than stops. Any exception is printed and
     * leaves playingPath unchanged.
     */
    private void playVoice(String path) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // a second tap on the playing file only stops it
            if (playingPath.equals(path)) {
                playingPath = "";
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingPath = "";
                }
            });
            playingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh non-cancelable spinner for each message and stores it in progressDialog. That
     * field is the marker the timeout task and hideProgressHandler rely on.
     */
    private Handler showProgressHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(ClockEdit.this);
                progressDialog.setMessage(getResources()
                        .getString(R.string.dialog_submit_text));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Dismisses the dialog and clears the field; the null check lets several paths (result, error,
     * timeout) all send this message without failing on the second one.
     */
    private Handler hideProgressHandler = new Handler() {

        public void handleMessage(Message msg) {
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

    /**
     * Issues one GetResponse poll for commandId, with request type 2, so the reply lands in the
     * requestType 2 branch of onResponse. Sending this message with a delay is how the 5000 ms gap
     * between polls is made.
     */
    private Handler sendCommandHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest apiRequest = new ApiRequest(ClockEdit.this, 2,
                        false, "GetResponse");
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("CommandID", commandId);
                parameters.put("TimeZones", AppPrefs.getInstance(ClockEdit.this).getTimeZone());
                apiRequest.setResponseListener(ClockEdit.this);
                apiRequest.execute(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * what 1 is success: the timer is cancelled and the result intent is returned with the current
     * time, type, week, trimmed alert and enable flag before finishing. Any other what reports a
     * timeout, cancels the timer and keeps the screen open. The dialog is hidden in both cases.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                hideProgressHandler.sendEmptyMessage(0);
                if (msg.what == 1) {
                    Toast.makeText(ClockEdit.this, R.string.clock_set_success,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ClockEdit.this, R.string.clock_set_timeout,
                            Toast.LENGTH_LONG).show();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    return;
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                Intent intent = new Intent();
                intent.putExtra("time", time);
                intent.putExtra("type", type);
                intent.putExtra("week", week);
                intent.putExtra("alert", alertEdit.getText().toString()
                        .trim());
                intent.putExtra("enable", enabled);
                ClockEdit.this.setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.act_clock_edit);
        // Resolves the device model. For login type 0 the cached device list is scanned for the
        // entry whose id matches the saved device id, and an entry that fails to parse is skipped.
        // Other login types take the model saved in preferences.
        Application application = (Application) getApplication();
        JSONObject jsonObject;
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    jsonObject = Application.getDeviceList().getJSONObject(i);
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
        indexLayout = (LinearLayout) findViewById(R.id.index_layout);
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        typeOneButton = (RadioButton) findViewById(R.id.type_one);
        typeTwoButton = (RadioButton) findViewById(R.id.type_two);
        typeThreeButton = (RadioButton) findViewById(R.id.type_three);
        alertEdit = (EditText) findViewById(R.id.alert);
        enableToggle = (ToggleButton) findViewById(R.id.enablebutton);
        enabledText = (TextView) findViewById(R.id.enable_text);
        disabledText = (TextView) findViewById(R.id.disable_text);
        Intent intent = getIntent();
        // The caller supplies the entry through these extras; type, enable and time are
        // dereferenced below, so they must be present.
        index = intent.getIntExtra("index", 0);
        type = intent.getStringExtra("type");
        sourceType = intent.getIntExtra("Type", 1);
        if (intent.getStringExtra("week") != null
                && intent.getStringExtra("week").length() == 7) {
            week = intent.getStringExtra("week");
        }
        if (intent.getStringExtra("confing_lain") != null)
            config = intent.getStringExtra("confing_lain");
        setType = intent.getIntExtra("setType", setType);

        originalAlert = intent.getStringExtra("alert");
        alertEdit.setText(originalAlert);
        enabled = intent.getStringExtra("enable");
        voicePath = intent.getStringExtra("path");
        time = intent.getStringExtra("time");
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        // setType 0 titles the screen by type and hides the type, time and enable controls;
        // otherwise the generic title is used and the enable row appears only for the listed
        // models.
        if (setType == 0) {
            if (type.equals("3")) {
                titleText.setText(R.string.reminder_clock);
            } else if (type.equals("2")) {
                titleText.setText(R.string.reminder_activity);
            } else if (type.equals("1")) {
                titleText.setText(R.string.setting_remind_set);
            }
            typeGroup.setVisibility(View.GONE);
            findViewById(R.id.time_text).setVisibility(View.GONE);
            findViewById(R.id.type_text).setVisibility(View.GONE);
            findViewById(R.id.enable_layout).setVisibility(View.GONE);
        } else {
            titleText.setText(R.string.clock_edit);
            typeGroup.setVisibility(View.VISIBLE);
            findViewById(R.id.time_text).setVisibility(View.VISIBLE);
            findViewById(R.id.type_text).setVisibility(View.VISIBLE);

            if (model == 220 || model == 236
                    || model == 239 || model == 244 || model == 226 || model == 237 || model == 224) {
                findViewById(R.id.enable_layout).setVisibility(View.VISIBLE);
            }
        }
        // Only models 221, 222 and 223 offer the slot selector, and only for them is indexes later
        // put into the result.
        if (model == 221 || model == 222 || model == 223) {
            indexLayout.setVisibility(View.VISIBLE);
        } else {
            indexLayout.setVisibility(View.GONE);
        }
        // The tags let the change listener recover the type string from whichever button is
        // checked.
        typeOneButton.setTag("1");
        typeTwoButton.setTag("2");
        typeThreeButton.setTag("3");
        // Any type other than "1" or "2" falls through to the third button, so an unexpected value
        // is treated as "3" for display only; the type field keeps the raw value.
        if (type.equals("1")) {
            typeOneButton.setChecked(true);
            weekLayout.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            typeTwoButton.setChecked(true);
            weekLayout.setVisibility(View.GONE);
        } else {
            typeThreeButton.setChecked(true);
            weekLayout.setVisibility(View.VISIBLE);
        }
        typeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        int radioButtonid = group.getCheckedRadioButtonId();
                        RadioButton childRadioButton = (RadioButton) findViewById(radioButtonid);
                        type = childRadioButton.getTag().toString();
                        if (type.equals("1")) {
                            weekLayout.setVisibility(View.GONE);
                        } else if (type.equals("2")) {
                            weekLayout.setVisibility(View.GONE);
                        } else {
                            weekLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });
        saveButton = (Button) findViewById(R.id.save_button);
        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(Boolean.TRUE);

        // Splits "HH:mm" into numbers, e.g. "07:30" gives hour 7 and minute 30; a value without a
        // colon or with non-digits throws here.
        hour = Integer.valueOf(time.split(":")[0]);
        minute = Integer.valueOf(time.split(":")[1]);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        // Keeps hour and minute current as the picker moves; saveAndReturn still reads the picker
        // again after clearFocus.
        timePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay,
                                              int minute) {
                        hour = hourOfDay;
                        ClockEdit.this.minute = minute;
                    }
                });

        dayBox0 = (CheckBox) findViewById(R.id.day_box0);
        dayBox1 = (CheckBox) findViewById(R.id.day_box1);
        dayBox2 = (CheckBox) findViewById(R.id.day_box2);
        dayBox3 = (CheckBox) findViewById(R.id.day_box3);
        dayBox4 = (CheckBox) findViewById(R.id.day_box4);
        dayBox5 = (CheckBox) findViewById(R.id.day_box5);
        dayBox6 = (CheckBox) findViewById(R.id.day_box6);
        indexBox0 = (CheckBox) findViewById(R.id.box_index0);
        indexBox1 = (CheckBox) findViewById(R.id.box_index1);
        indexBox2 = (CheckBox) findViewById(R.id.box_index2);
        indexBox3 = (CheckBox) findViewById(R.id.box_index3);
        indexBox4 = (CheckBox) findViewById(R.id.box_index4);
        indexBoxes = new CheckBox[5];
        indexBoxes[0] = indexBox0;
        indexBoxes[1] = indexBox1;
        indexBoxes[2] = indexBox2;
        indexBoxes[3] = indexBox3;
        indexBoxes[4] = indexBox4;
        // Slot boxes are set from config and day boxes from week before any user input, so the
        // initial checked states match the incoming entry.
        bindIndexBoxes(indexBoxes, config);
        bindDayBox(dayBox0, 0);
        bindDayBox(dayBox1, 1);
        bindDayBox(dayBox2, 2);
        bindDayBox(dayBox3, 3);
        bindDayBox(dayBox4, 4);
        bindDayBox(dayBox5, 5);
        bindDayBox(dayBox6, 6);

        findViewById(R.id.back_button).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The listener is attached before setChecked(true) below, so that call fires it and sets
        // the enabled and disabled labels. When enabled is "0" no change happens and the labels
        // keep their layout state.
        enableToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            enabledText.setVisibility(View.VISIBLE);
                            disabledText.setVisibility(View.INVISIBLE);
                            enabled = "1";
                        } else {
                            enabledText.setVisibility(View.INVISIBLE);
                            disabledText.setVisibility(View.VISIBLE);
                            enabled = "0";
                        }
                    }
                });
        if (enabled.equals("1")) {
            enableToggle.setChecked(true);
        }
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        recordButton = (RecordButton) findViewById(R.id.recorder);
        recordButton.setTvText(getResources().getString(R.string.voice_press_text));
        audioRecorder = new AudioRecorder();
        // Recordings go to HealthyRecord under the app files directory; uploadVoice reads the
        // fixed name SendVoice.amr from this same directory.
        audioRecorder.setSaveDirectory(Application.getInstance().getContext().getFilesDir().getAbsolutePath() + "/HealthyRecord");
        audioRecorder.setAutoPlay(false);
        recordButton.setAudioRecord(audioRecorder);
        // When recording ends, the duration is passed to uploadVoice; the file name the recorder
        // reports is not used.
        recordButton.setOnFinish(new RecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String fileName, float time) {
                uploadVoice(time);
            }
        });
        playView = (ImageView) findViewById(R.id.imgv_play);
        playView.setImageResource(R.drawable.ico_play);
        // Download and play run off the main thread because FileCopier.download is called
        // synchronously here; the outcome is handed to playHandler.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetch the uploaded voice into local storage, then play it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (voicePath == null)
                            return;
                        Message msg = new Message();
                        String[] paths = voicePath.split("/");
                        String localFile = paths[paths.length - 1];
                        int re = FileCopier.download(voicePath, "HealthyRecord/", localFile);
                        if (re == -1) {
                            msg.what = re;
                        } else {
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("name", localFile);
                            msg.setData(data);
                        }
                        playHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        // The voice row shows at start only when the caller passed a path; otherwise it appears
        // after a successful upload.
        if (!TextUtils.isEmpty(voicePath)) {
            voiceLayout.setVisibility(View.VISIBLE);
        }

        requestRecordPermission();
    }

    /**
     * Checks and disables the box at the given position and unchecks and enables the rest, so the
     * chosen slot cannot be cleared by tapping it again. For example, selectIndex(2) leaves only
     * box 2, slot "3", checked and locked.
     */
    private void selectIndex(int index) {
        for (int i = 0; i < indexBoxes.length; i++) {
            if (i != index) {
                indexBoxes[i].setChecked(false);
                indexBoxes[i].setEnabled(true);
            } else {
                indexBoxes[i].setChecked(true);
                indexBoxes[i].setEnabled(false);
            }
        }
    }

    /**
     * Asks for microphone access at run time on API 23 and later, unless it is already granted;
     * the answer arrives in onRequestPermissionsResult with request code 1.
     */
    private void requestRecordPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Api 23以前无需动态授权
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            // 已经获得授权
            return;
        }
        requestPermissions(
                new String[]{
                        Manifest.permission.RECORD_AUDIO},
                permissionRequestCode);
    }

    /**
     * Posts one SendCommandByAPP request; the type argument is echoed back as requestType in
     * onResponse, which is how the reply is routed to the right branch.
     */
    private void sendCommand(String command, String parameter, int type) {
        ApiRequest apiRequest = new ApiRequest(this, type, true, "SendCommandByAPP");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("SN", "");
        parameters.put("DeviceID", AppPrefs.getInstance(ClockEdit.this)
                .getDeviceId());
        parameters.put("CommandType", command);
        parameters.put("Model", 0);
        parameters.put("Paramter", parameter);
        apiRequest.setResponseListener(this);
        apiRequest.execute(parameters);
    }

    /**
     * Sets the box from character d of week before attaching the listener, so loading the initial
     * state does not write back into week. Later toggles rewrite that one character.
     */
    private void bindDayBox(CheckBox box, int d) {
        if (TextUtils.isEmpty(week))
            box.setChecked(false);
        else if (week.charAt(d) == '1')
            box.setChecked(true);
        else
            box.setChecked(false);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setDayChar('1', d);
                } else {
                    setDayChar('0', d);
                }
            }
        });
    }

    /**
     * An empty value selects slot 1, locks its box and unchecks the others. Otherwise indexes
     * takes the value and the box whose 1-based number equals it is checked; for example "3"
     * checks box[2]. A value outside "1" to "5" checks none.
     */
    private void bindIndexBoxes(CheckBox[] box, String value) {
        if (TextUtils.isEmpty(value)) {
            indexes = "1";
            box[0].setChecked(true);
            box[0].setEnabled(false);
            for (int i = 1; i < box.length; i++) {
                box[i].setChecked(false);
            }
        } else {
            indexes = value;
            for (int i = 0; i < box.length; i++) {
                if (value.equals(String.valueOf(i + 1))) {
                    box[i].setChecked(true);
                } else {
                    box[i].setChecked(false);
                }
            }
        }
        // Each box's click handler records its 1-based slot number and then enforces the single
        // choice.
        box[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexes = "1";
                selectIndex(0);
            }
        });
        box[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexes = "2";
                selectIndex(1);
            }
        });
        box[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexes = "3";
                selectIndex(2);
            }
        });
        box[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexes = "4";
                selectIndex(3);
            }
        });
        box[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexes = "5";
                selectIndex(4);
            }
        });
    }

    /**
     * Rebuilds week with one position replaced. For example, week "0000000" with setDayChar('1',
     * 2) becomes "0010000". d must be below week.length().
     */
    private void setDayChar(char c, int d) {
        char[] chars = new char[week.length()];
        for (int i = 0; i < week.length(); i++) {
            chars[i] = week.charAt(i);
        }
        chars[d] = c;
        week = "";
        for (int i = 0; i < chars.length; i++) {
            week += chars[i];
        }
    }

    /**
     * Clearing focus first makes the picker commit a value typed into its fields before it is
     * read.
     */
    private void saveAndReturn() {
        timePicker.clearFocus();
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
        // Zero-pads both parts, e.g. hour 7 and minute 5 give "07:05", and hour 14 and minute 30
        // give "14:30".
        if (hour < 10) {
            time = "0" + hour;
        } else {
            time = String.valueOf(hour);
        }
        time += ":";
        if (minute < 10) {
            time += "0" + minute;
        } else {
            time += minute;
        }
        // For these models only non-empty alert text is needed when sourceType is 2; the else
        // branch below also requires a voice path. For any other sourceType the entry is accepted
        // as is.
        if (model == 216
                || model == 234 || model == 217
                || model == 233 || model == 240 | model == 204) {
            if ((alertEdit.getText().toString().trim().length() != 0 && alertEdit
                    .getText().toString().trim() != null)
                    || sourceType != 2) {
                if (setType == 1) {
                    String command;
                    // Layout is time-enabled-type, then -week only for type "3", then
                    // ,index,alert; the listed models also get ,voicePath appended.
                    if (model == 220 || model == 236 || model == 239
                            || model == 244 || model == 226 || model == 237 || model == 224) {
                        if (type.equals("3")) {
                            // For example time "07:05", enabled "1", type "3", week "1000001",
                            // index 2 and alert "pill" give "07:05-1-3-1000001,2,pill,", followed
                            // by the voice path.
                            command = time + "-" + enabled + "-" + type + "-"
                                    + week
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim()
                                    + ","
                                    + voicePath;
                        } else {
                            command = time + "-" + enabled + "-" + type
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim()
                                    + ","
                                    + voicePath;
                        }

                    } else {
                        if (type.equals("3")) {
                            command = time + "-" + enabled + "-" + type + "-"
                                    + week + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim();
                        } else {
                            // For example time "08:00", enabled "0", type "1", index 0 and alert
                            // "walk" give "08:00-0-1,0,walk".
                            command = time + "-" + enabled + "-" + type
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim();
                        }
                    }
                    // Request type 1 routes the server's reply to the first branch of onResponse,
                    // which starts the polling.
                    sendCommand("TAKEPILLS", command, 1);
                } else {
                    // Local edit: the values go straight back to the caller and nothing is sent to
                    // the server.
                    Intent intent = new Intent();
                    intent.putExtra("time", time);
                    intent.putExtra("type", type);
                    intent.putExtra("week", week);
                    intent.putExtra("alert", alertEdit.getText().toString()
                            .trim());
                    intent.putExtra("enable", enabled);
                    if (model == 221 || model == 222 || model == 223) {
                        intent.putExtra("indexes", indexes);
                    }
                    ClockEdit.this.setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                // Validation failed, so nothing is sent or returned and the screen stays open for
                // the user to add the alert text.
                Toast.makeText(ClockEdit.this, R.string.medicine_alert_toast,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Models outside the first group need both a voice path and alert text when sourceType
            // is 2; the command and the result are then built the same way as above.
            if ((!TextUtils.isEmpty(voicePath) && alertEdit.getText()
                    .toString().trim().length() != 0 && alertEdit.getText()
                    .toString().trim() != null) || sourceType != 2) {
                if (setType == 1) {
                    String command;
                    if (model == 220 || model == 236 || model == 239
                            || model == 244 || model == 226 || model == 237 || model == 224) {
                        if (type.equals("3")) {
                            command = time + "-" + enabled + "-" + type + "-"
                                    + week
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim()
                                    + ","
                                    + voicePath;
                        } else {
                            command = time + "-" + enabled + "-" + type
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim()
                                    + ","
                                    + voicePath;
                        }

                    } else {
                        if (type.equals("3")) {
                            command = time + "-" + enabled + "-" + type + "-"
                                    + week + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim();
                        } else {
                            command = time + "-" + enabled + "-" + type
                                    + ","
                                    + index
                                    + ","
                                    + alertEdit.getText().toString().trim();
                        }
                    }
                    sendCommand("TAKEPILLS", command, 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("time", time);
                    intent.putExtra("type", type);
                    intent.putExtra("week", week);
                    intent.putExtra("alert", alertEdit.getText().toString()
                            .trim());
                    intent.putExtra("enable", enabled);
                    if (model == 221 || model == 222 || model == 223) {
                        intent.putExtra("indexes", indexes);
                    }
                    ClockEdit.this.setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                // Shown when the alert text or the voice path is missing for a sourceType 2 entry;
                // the screen stays open.
                Toast.makeText(ClockEdit.this, R.string.medicine_alert_toast,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the whole recording in 1024-byte chunks and appends each chunk as hex, so a file of N
     * bytes becomes 2N characters. On an IOException the request is still sent with the hex built
     * so far. The length is cast to int, dropping any fraction, e.g. 3.8 becomes 3. Request type 3
     * routes the reply to the upload branch of onResponse.
     */
    private void uploadVoice(float t) {
        voiceLength = t;
        String hex = "";
        try {
            File file = new File(Application.getInstance().getContext().getFilesDir().getAbsolutePath() + "/HealthyRecord/SendVoice.amr");
            InputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                hex += bytesToHex(buffer, len);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ApiRequest apiRequest = new ApiRequest(this, 3, null,
                "UploadVoice");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("DeviceID", AppPrefs.getInstance(ClockEdit.this)
                .getDeviceId());
        parameters.put("Voice", hex);
        parameters.put("Length", (int) voiceLength);
        apiRequest.setResponseListener(this);
        apiRequest.execute(parameters);
    }

    /**
     * Returns null when the array is null or empty, or when size is not in 1 to bytes.length;
     * otherwise gives two lowercase hex digits per byte for the first size bytes.
     */
    public static String bytesToHex(byte[] bytes, int size) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0 || size <= 0
                || size > bytes.length) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 gives "ff" rather
            // than a sign-extended string; a value of 10 gives "a" and is padded to "0a" below.
            int value = bytes[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            if (hexStr.length() < 2) {
                sb.append(0);
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null || !(view instanceof EditText))
            return false;
        int location[] = {0, 0};
        view.getLocationInWindow(location);
        int top = location[1];
        int bottom = top + view.getHeight();
        int left = location[0];
        int right = left + view.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top
                && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    // requestType 1: command sent, 2: command response polled, 3: voice uploaded
    @Override
    public void onResponse(String methodName, int requestType, String result) {
        // Codes "-1" to "-5" each map to their own message and stop there; any other reply is
        // parsed as the new command id.
        if (requestType == 1) {
            Log.e("print", "------result----" + result);
            if (result.equals("-1")) {
                Toast.makeText(ClockEdit.this, R.string.no_imei_data_text,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-2")) {
                Toast.makeText(ClockEdit.this, R.string.no_imei_text,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-3")) {
                Toast.makeText(ClockEdit.this,
                        R.string.max_command_text, Toast.LENGTH_LONG)
                        .show();
            } else if (result.equals("-4")) {
                Toast.makeText(ClockEdit.this,
                        R.string.commapd_type_error, Toast.LENGTH_LONG)
                        .show();
            } else if (result.equals("-5")) {
                Toast.makeText(ClockEdit.this,
                        R.string.same_command_exist, Toast.LENGTH_LONG)
                        .show();
            } else {
                showProgressHandler.sendEmptyMessage(0);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                timeoutTimer = new Timer();
                // This task runs on the Timer's own thread, which has no Looper, so the Toast is
                // shown on the main thread. A non-null progressDialog there means no result has
                // arrived yet, so only then is the timeout reported.
                timeoutTimer.schedule(new TimerTask() {

                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog != null) {
                                    Toast.makeText(ClockEdit.this,
                                            R.string.clock_set_timeout,
                                            Toast.LENGTH_LONG).show();
                                    hideProgressHandler.sendEmptyMessage(0);
                                }
                                timeoutTimer = null;
                            }
                        });
                    }
                }, 50000);
                // Starting at 1 counts the immediate poll below. With retryLimit 3 the count goes
                // 1 to 2 and 2 to 3 on the first two empty answers, and a third empty answer
                // reports a timeout, so at most three polls are made.
                retryCount = 1;
                commandId = Integer.parseInt(result);
                sendCommandHandler.sendEmptyMessage(0);
            }
        } else if (requestType == 2) {
            // State 0 with isResponse 0 means the device has not answered yet, and another poll is
            // scheduled unless the limit is reached; a non-zero isResponse is success. State 2002
            // and every other state cancel the timer, hide the dialog and show their own message.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("state");
                if (resultCode == 0) {
                    int isResponse = jsonObject.getInt("isResponse");
                    if (isResponse == 0) {
                        if (retryCount < retryLimit) {
                            retryCount++;
                            sendCommandHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            resultHandler.sendEmptyMessage(0);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(1);
                    }
                } else if (resultCode == 2002) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(ClockEdit.this, R.string.clock_set_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(ClockEdit.this, R.string.error_text,
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 3) {
            // A successful upload stores the returned Path so that the next save and the play
            // button use the server copy.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("state");
                if (resultCode == 0) {
                    voicePath = jsonObject.getString("Path");
                    Message message = Message.obtain();
                    message.what = 1;
                    showVoiceHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a finger-down, the keyboard is hidden when the touch falls outside the focused text
     * field, and the event then goes through normal dispatch. Other actions go to the window's
     * view tree first and fall back to onTouchEvent when nothing consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Back finishes without setting a result, so the caller receives Activity.RESULT_CANCELED;
     * Save runs validation and either sends the command or returns the values.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.save_button:
                saveAndReturn();
                break;
        }
    }
}
