/*
 * Shows a menu of actions for the current tracker, chosen by its model, and carries them out: a
 * listen call to the device's phone number, a voice screen, or a monitor-number command sent to
 * the server. On create it loads the device detail, and that reply fills phone through the
 * requestCode 0 branch of onResponse. A command goes out through sendCommand with requestCode 1.
 * An accepted reply yields a command ID, shows a blocking spinner, starts a 50 second timer and
 * starts polling GetResponse with requestCode 2. The command ID, type, retry count, timer and
 * spinner are shared between these replies, the timer task and the three Handlers; the poll
 * branches that finish or give up cancel the timer and dismiss the spinner, while the timer only
 * dismisses it.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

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

import permission.ConfirmCallback;

public class Conversation extends Activity implements ApiRequest.ResponseListener {

    private ListView menuList;
    private MenuAdapter menuAdapter;
    /**
     * Device model code. It stays 0 when no entry in the device list matches the stored ID, and 0
     * falls to the default menu.
     */
    private int model;

    LinearLayout dialogContainer;
    EditText inputField;
    AlertDialog.Builder dialogBuilder;
    private ProgressDialog progressDialog;

    /**
     * String resource IDs of the menu entries in display order; the adapter and onMenuItemSelected
     * both index this list by position.
     */
    private List<Integer> menuItems;
    /**
     * Maps a menu string resource ID to its icon drawable; a row whose ID is not a key gets no
     * image set.
     */
    private Map<Integer, Integer> iconMap;
    /**
     * Holds at most one pending timeout; it is replaced for each accepted command and set to null
     * when it fires.
     */
    Timer timeoutTimer;
    /**
     * ID parsed from the SendCommandByAPP reply and sent with every GetResponse poll.
     */
    private int commandId;
    /**
     * Type of the last command sent; the give-up paths show Command_Busy for PIC and
     * network_time_out for anything else.
     */
    private String commandType;
    /**
     * Number of polls sent for the current command: set to 1 when the first goes out, and no poll
     * is queued once it reaches 3.
     */
    private int retryCount;
    /**
     * Device phone number from a requestCode 0 reply; while it is null or empty, the listen entry
     * opens the device info prompt instead of calling.
     */
    String phone;

    private void initIconMap() {
        iconMap = new HashMap<>();
        iconMap.put(R.string.Audio_Listen, R.drawable.icon_sound);
        iconMap.put(R.string.Snapshot, R.drawable.icon_voice_comm);
        iconMap.put(R.string.Voice_Comm, R.drawable.icon_speak);
        iconMap.put(R.string.Monit, R.drawable.icon_monit);
    }

    /**
     * Requests the device settings with requestCode 0, so the reply runs the same branch that sets
     * phone; isShowLoading is passed through as ApiRequest's loading flag.
     */
    private void requestDeviceSetInfo(boolean isShowLoading) {

        ApiRequest request = new ApiRequest(this, 0, isShowLoading, "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Builds a dialog holding one phone-type field, prefilled with the stored monitor number.
     */
    private void showMonitorDialog() {
        dialogContainer = new LinearLayout(this);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);
        inputField = new EditText(this);
        inputField.setHint(getResources().getString(R.string.hint_phone));
        inputField.setFocusable(true);
        inputField.setInputType(InputType.TYPE_CLASS_PHONE);
        inputField.setText(AppPrefs.getInstance(this).getMonitorNumber());
        dialogContainer.addView(inputField);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.Monit)
                .setView(dialogContainer)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is saved even when empty, so clearing the field clears
                        // the stored number, but only a non-empty number sends MONITOR with
                        // requestCode 1.
                        AppPrefs.getInstance(Conversation.this).setMonitorNumber(inputField.getText().toString());
                        if (inputField.getText().toString().length() > 0) {
                            sendCommand("MONITOR", inputField.getText().toString(), 1);
                        }
                    }
                });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * requestCode selects the onResponse branch for the reply. Only 1 is used in this class.
     */
    private void sendCommand(String type, String params, int requestCode) {
        // Stored before the request goes out, so the timeout and retry paths can tell a PIC
        // command from others.
        commandType = type;
        ApiRequest request = new ApiRequest(this, requestCode, true, "SendCommandByAPP");
        HashMap<String, Object> p = new HashMap<>();
        p.put("SN", "");
        p.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        p.put("CommandType", type);
        p.put("Model", 0);
        p.put("Paramter", params);
        request.setResponseListener(this);
        request.execute(p);
    }

    /**
     * Confirm opens the DeviceInfo activity and Cancel just closes the dialog.
     */
    private void showDeviceInfoDialog() {
        dialogContainer = new LinearLayout(this);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.Device_Info)
                .setView(dialogContainer)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Conversation.this, DeviceInfo.class));
                    }
                });

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Dispatches on requestCode: 0 for the device detail and settings replies, 1 for the reply to
     * a sent command, 2 for a poll of that command's result. Any other code is ignored.
     */
    @Override
    public void onResponse(String url, int requestCode, String response) {
        if (requestCode == 0) {
            try {
                JSONObject json = new JSONObject(response);
                // Only state 0 updates phone; any other state keeps the old value and shows
                // bad_network. A reply missing these keys is logged and dropped.
                if (json.getInt("state") == 0) {
                    phone = json.getString("phone");
                } else {
                    Toast.makeText(Conversation.this, R.string.bad_network, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            try {
                // Each of the five negative codes maps to its own message, and none of them starts
                // the spinner, the timer or polling.
                if (response.equals("-1")) {
                    Toast.makeText(Conversation.this, R.string.Offline, Toast.LENGTH_LONG).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(Conversation.this, R.string.Model_dont, Toast.LENGTH_LONG).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(Conversation.this, R.string.No_GPRS_signal, Toast.LENGTH_LONG).show();
                } else if (response.equals("-4")) {
                    Toast.makeText(Conversation.this, R.string.Device_not_Register, Toast.LENGTH_LONG).show();
                } else if (response.equals("-5")) {
                    Toast.makeText(Conversation.this, R.string.Command_Busy, Toast.LENGTH_LONG).show();
                } else {
                    // Any other reply is read as the command ID, for example "1234". The spinner
                    // is posted first and cannot be cancelled by the user, so only
                    // dismissProgressHandler closes it.
                    showProgressHandler.sendEmptyMessage(0);
                    // A timer left over from an earlier command is cancelled first, so its expiry
                    // cannot close this command's spinner.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    timeoutTimer = new Timer();
                    // gives up waiting for the device's answer after 50 seconds
                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread has no Looper, and Toast needs one on the thread
                            // that creates it, so the rest runs on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If a poll branch already closed the spinner, progressDialog
                                    // is null and no message is shown.
                                    if (progressDialog != null) {
                                        if (commandType.equals("PIC")) {
                                            Toast.makeText(Conversation.this, R.string.Command_Busy, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(Conversation.this, R.string.network_time_out, Toast.LENGTH_LONG).show();
                                        }
                                        dismissProgressHandler.sendEmptyMessage(0);
                                    }
                                    // Clearing the field lets the next command skip cancelling a
                                    // timer that has already run.
                                    timeoutTimer = null;
                                }
                            });
                        }
                    }, 50 * 1000);
                    // retryCount 1 counts the poll posted just below. With the limit of 3, a
                    // device that never answers is polled at about 0, 5 and 10 seconds plus
                    // network time before the wait ends.
                    retryCount = 1;
                    // requestHandler reads commandId when it builds the poll, so the field is set
                    // before the message is posted.
                    commandId = Integer.parseInt(response);
                    requestHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 2) {
            try {
                JSONObject json = new JSONObject(response);
                int state = json.getInt("state");
                if (state == 0) {
                    // isResponse 0 means the device has not answered yet.
                    if (json.getInt("isResponse") == 0) {
                        // Trace: after the first poll retryCount is 1, so it becomes 2 and a
                        // second poll is queued; that reply makes it 3 and queues a third; if the
                        // third is still pending, 3 is not below 3 and the wait ends here.
                        if (retryCount < 3) {
                            retryCount++;
                            // The next poll goes out after the pause, without blocking the
                            // thread that delivered this reply.
                            requestHandler.sendEmptyMessageDelayed(0, 5000);
                        } else {
                            if (commandType.equals("PIC")) {
                                Toast.makeText(Conversation.this, R.string.Command_Busy, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(Conversation.this, R.string.network_time_out, Toast.LENGTH_LONG).show();
                            }
                            // Cancelling the timer stops it from showing a second timeout message
                            // later.
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // Any nonzero isResponse counts as the device's answer and ends the wait
                        // with Success.
                        Toast.makeText(this, R.string.Success, Toast.LENGTH_LONG).show();
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(0);
                        // Reloads the settings without a loading indicator so the requestCode 0 branch
                        // picks up any changed phone.
                        requestDeviceSetInfo(false);
                    }
                } else if (state == 2002) {
                    // State 2002 ends the wait with Model_not_support, and any other nonzero state
                    // ends it with bad_network.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    dismissProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.Model_not_support, Toast.LENGTH_LONG).show();
                } else {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    dismissProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(Conversation.this, R.string.bad_network, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each message sends one GetResponse for the current commandId, with its reply routed to the
     * requestCode 2 branch.
     */
    private Handler requestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Each poll is built with requestCode 2 and the loading flag off, because the
                // spinner already covers the wait; the time zone from prefs goes with the command
                // ID.
                ApiRequest request = new ApiRequest(Conversation.this, 2, false,
                        "GetResponse");
                HashMap<String, Object> p = new HashMap<>();
                p.put("CommandID", commandId);
                p.put("TimeZones", AppPrefs.getInstance(Conversation.this).getTimeZone());
                request.setResponseListener(Conversation.this);
                request.execute(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handler() with no Looper argument binds to the creating thread. These field initializers run
     * while the activity is constructed on the main thread, so all three handlers run their work
     * there. Each message here creates a new spinner and overwrites progressDialog.
     */
    private Handler showProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Conversation.this);
                progressDialog.setMessage(getResources().getString(R.string.inform_loading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Nulling progressDialog after dismissing is what tells the timeout task that the wait has
     * already ended; a second message finds null and does nothing.
     */
    private Handler dismissProgressHandler = new Handler() {

        @Override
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
     * call phone
     * 
     * @param phone
     *            phone
     */
    public void callPhone(String phone) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; a SecurityException or a
        // missing dialer is caught and only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_grid);
        Application application = (Application) getApplication();
        // Login type 0 finds the model in the cached device list by matching the stored device ID;
        // other login types read it from prefs.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    JSONObject json = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(this).getDeviceId() == json.getInt("id")) {
                        model = json.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    // A malformed entry is logged and the scan moves on to the next one.
                    e.printStackTrace();
                }
            }
        } else {
            model = AppPrefs.getInstance(this).getDeviceModel();
        }
        Log.e("print", "-----model===" + model);
        menuItems = new LinkedList<>();
        // Each listed model gets Audio_Listen and Monit. Any other model, including 0, also gets
        // Voice_Comm between them, so position 1 is Monit for model 150 but Voice_Comm for model
        // 100.
        switch (model) {
        case 150:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 152:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 225:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 226:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 237:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 242:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 243:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 245:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 246:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 227:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 233:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 230:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 215:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 232:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 238:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 217:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 212:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 231:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        case 218:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Monit);
            break;
        default:
            menuItems.add(R.string.Audio_Listen);
            menuItems.add(R.string.Voice_Comm);
            menuItems.add(R.string.Monit);
            break;
        }
        initIconMap();

        menuList = findViewById(R.id.grid_menu);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        menuList.setCacheColorHint(0);
        menuList.setTextFilterEnabled(true);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position goes to CallPhonePermissions together with this activity,
                // not straight to onMenuItemSelected.
                CallPhonePermissions.requestCall(Conversation.this, position);

            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = findViewById(R.id.txt_title);
        title.setText(getResources().getString(R.string.device_setup));
        // Built with code 0, so this reply also sets phone through the requestCode 0 branch.
        ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(R.string.loading), "GetDeviceDetail");
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("TimeZones", AppPrefs.getInstance(Conversation.this).getTimeZone());
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are handed to CallPhonePermissions with this activity and the request
        // code.
        CallPhonePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** Called when a menu item is clicked */
    public void onMenuItemSelected(int itemIndex) {

        // Entries are matched by resource ID, so the action follows the item rather than its
        // position; equals on the boxed Integer compares values.
        if(menuItems.get(itemIndex).equals(R.string.Audio_Listen)) {
            // Without a known phone, the listen entry falls back to the device info prompt.
            if (!TextUtils.isEmpty(phone)) {
                callPhone(phone);
            }else{
                showDeviceInfoDialog();
            }
        }else if(menuItems.get(itemIndex).equals(R.string.Snapshot)) {
            // snapshot has no action here
        }else if(menuItems.get(itemIndex).equals(R.string.Voice_Comm)) {
            Intent mIntent = new Intent();
            mIntent.setClass(this, VoiceComm.class);
            startActivity(mIntent);
        }else if(menuItems.get(itemIndex).equals(R.string.Monit)) {
            showMonitorDialog();
        }
    }

    /**
     * The positive button calls callback.confirm and the negative one calls callback.cancel;
     * closing the dialog with back calls neither.
     */
    void showConfirmDialog(final ConfirmCallback callback) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alert_audio_continue))
                .setPositiveButton(getResources().getString(R.string.alert_audio_continue_btn), (dialog, which) -> {
                    callback.confirm();
                })
                .setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> {
                    callback.cancel();
                })
                .show();
    }


    /**
     * Short toast with the alert_audio text.
     */
    void showNotice() {
        Toast.makeText(this, getResources().getString(R.string.alert_audio), Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast with the alert_audio_unlisten text.
     */
    void showWarning() {
        Toast.makeText(this, getResources().getString(R.string.alert_audio_unlisten), Toast.LENGTH_SHORT).show();
    }


    /**
     * Renders menuItems as rows. It reads the activity's list directly, so getCount and the rows
     * follow that list.
     */
    private class MenuAdapter extends BaseAdapter {

        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; otherwise menu_grid_item is inflated without
            // attaching, because the ListView adds the row itself.
            RelativeLayout view = convertView != null ? (RelativeLayout) convertView :
                    (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
            TextView textView = view.findViewById(R.id.txtName);
            textView.setText(menuItems.get(position));
            ImageView icon = view.findViewById(R.id.img_device);
            // The icon is set only for IDs that are keys in iconMap.
            if(iconMap.containsKey(menuItems.get(position))) {
                icon.setImageResource(iconMap.get(menuItems.get(position)));
            }
            return view;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are known only by position; getItem and getItemId both return it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
