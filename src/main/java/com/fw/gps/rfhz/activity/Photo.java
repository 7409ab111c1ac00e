/*
 * Offers two entries for the current tracking device: one sends a photo command and waits for the
 * device to answer, the other opens the Pic gallery. The photo path runs from showModeDialog to
 * sendCommand and then to onResponse with request code 1. That step shows a progress dialog,
 * starts a 50-second timer and starts polling through requestHandler; each poll comes back to
 * onResponse with code 2 until the device replies or the retries run out. commandType, commandId,
 * retryCount, timer and progressDialog are shared between these steps, and the model and sn read
 * in onCreate decide which photo modes are offered.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class Photo extends Activity implements ApiRequest.ResponseListener {

    private ListView listView;
    private List<Integer> items;
    private PhotoAdapter adapter;

    /**
     * Maps a list entry's string resource id to the drawable shown beside it; an entry without a
     * key keeps whatever image the row layout already has.
     */
    private Map<Integer, Integer> itemIcons;

    /**
     * Filled in onCreate from the device list or from prefs; if no device matches, sn stays null
     * and model stays 0, and showModeDialog then offers all three modes.
     */
    private String sn;

    private int model;

    LinearLayout dialogLayout;
    Spinner modeSpinner;
    AlertDialog.Builder dialogBuilder;

    @Override
    public void onResponse(String method, int requestCode, String result) {
        // requestCode is the request code given to ApiRequest. 1 is the SendCommandByAPP reply from
        // sendCommand; 2 is a GetResponse poll from requestHandler.
        if (requestCode == 1) {
            // Replies -1 through -5 are error codes, each shown as a toast; on any of them no
            // progress dialog, timer or polling starts.
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.user_not_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("-2")) {
                Toast.makeText(this, R.string.user_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("-3")) {
                Toast.makeText(this, R.string.device_disable, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("-4")) {
                Toast.makeText(this, R.string.device_expire, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("-5")) {
                Toast.makeText(this, R.string.offline_send_command_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            // showProgressHandler builds the dialog when the main thread handles the message; the
            // timeout callback and the polling branch later remove it through
            // dismissProgressHandler.
            showProgressHandler.sendEmptyMessage(0);
            // A timer left from an earlier command is cancelled so that only one timeout can fire
            // for the command now in flight.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Give up waiting for the device after 50 seconds
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread has no Looper, and Toast.makeText needs one, so the rest
                    // runs on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // progressDialog is null once polling has already dismissed it, so a
                            // reply that arrived in time gets no late timeout toast.
                            if (progressDialog != null) {
                                // For PIC commands the timeout shows the offline-failure message
                                // rather than the generic timeout one; every command sent from
                                // this screen is PIC.
                                if (commandType.equals("PIC"))
                                    Toast.makeText(Photo.this, R.string.offline_send_command_fail, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Photo.this, R.string.send_command_time_out, Toast.LENGTH_SHORT).show();
                                dismissProgressHandler.sendEmptyMessage(0);
                            }
                            // Cleared once the timeout has fired.
                            timer = null;
                        }
                    });
                }
            }, 50000);
            // Example trace: retryCount 1 marks the first poll, sent at once below; two "no reply"
            // answers raise it to 2 and 3 with 5-second gaps, and a third "no reply" with
            // retryCount 3 ends the wait, so at most three polls go out. The remaining reply is
            // parsed as the integer command id that every GetResponse poll sends as CommandID.
            retryCount = 1;
            commandId = Integer.parseInt(result);
            requestHandler.sendEmptyMessage(0);
        } else if (requestCode == 2) {
            try {
                JSONObject jObject = new JSONObject(result);
                // A state other than 0 gets no retry and no dismissal, so the progress dialog then
                // stays until the 50-second timer fires.
                if (jObject.getInt("state") == 0) {// 查询成功
                    if (jObject.getInt("isResponse") == 0) {// 未收到回复
                        if (retryCount < 3) {// 重试几次
                            retryCount++;
                            requestHandler.sendEmptyMessageDelayed(0, 1000 * 5);
                        } else {// 多次重试失败
                            if (commandType.equals("PIC"))
                                Toast.makeText(this, R.string.offline_send_command_fail, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(this, R.string.send_command_time_out, Toast.LENGTH_SHORT).show();
                            // Cancelling the timer here stops its callback from showing a second
                            // failure toast after this one.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(0);
                        }
                    } else {// 收到回复
                        // Any isResponse other than 0 counts as the device having answered.
                        Toast.makeText(this, R.string.device_rep_finish, Toast.LENGTH_SHORT).show();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key only logs the stack trace, which leaves the
                // progress dialog to the timer.
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before the adapter draws rows; onCreate calls it before setAdapter.
     */
    private void initIcons() {

        itemIcons = new HashMap<Integer, Integer>();

        itemIcons.put(R.string.take_photo, R.drawable.pc_take_photo);

        itemIcons.put(R.string.photo_album, R.drawable.pc_photo_album);
    }

    /**
     * Set by sendCommand and read by both failure paths to pick the toast text.
     */
    private String commandType;

    private void showModeDialog() {

        // Model 206 takes a photo in mode 1 without asking for a mode
        if (model == 206) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(R.string.take_photo)).setMessage(R.string.take_photo_hint)
                    .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String command = "PIC";
                            String parameter = "1";
                            int reqCommandId = 1;
                            sendCommand(command, parameter, reqCommandId);
                        }
                    });
            dialogBuilder.create();
            dialogBuilder.show();
            return;
        }

        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // Sets which modes the spinner lists; the parameter sent is the spinner position plus one,
        // so a single-entry list always sends "1".
        String[] modes = null;
        if (model == 221 || model == 222 || model == 223
                || model == 239 || model == 244) {
            modes = new String[]{"1"};
        } else if (model == 216 || model == 217 || model == 234) {
            // indexOf(...) == 0 tests that sn starts with the given prefix. By operator
            // precedence, model 234 gets the single mode whatever its sn, and a null sn skips the
            // prefix test, so models 216 and 217 then get three modes.
            if (sn != null && (sn.indexOf("21043") == 0 || sn.indexOf("97050") == 0) || model == 234)
                modes = new String[]{"1"};
            else
                modes = new String[]{"1", "2", "3"};
        } else if (model == 233 || model == 240)
            modes = new String[]{"1"};
        else
            modes = new String[]{"1", "2", "3"};

        ArrayAdapter<String> modeAdpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        modeSpinner = new Spinner(this);
        modeSpinner.setAdapter(modeAdpter);
        dialogLayout.addView(modeSpinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.take_photo)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String command = "PIC";
                        // Example: choosing the third entry gives position 2, so the parameter is
                        // "3"; because the lists hold "1" to "3" in order, the parameter always
                        // equals the shown label.
                        String parameter = String.valueOf(modeSpinner.getSelectedItemPosition() + 1);
                        int reqCommandId = 1;
                        sendCommand(command, parameter, reqCommandId);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
        return;
    }

    /**
     * requestCode comes back to onResponse, so commands must use 1 to reach the progress and polling
     * path. The device is picked by DeviceID from prefs; SN is sent empty and Model as 0.
     */
    private void sendCommand(String command, String parameter, int requestCode) {

        // Recorded before the request goes out so the reply and timeout paths know which command
        // they are waiting on.
        commandType = command;
        ApiRequest apiRequest = new ApiRequest(this, requestCode, true, "SendCommandByAPP");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("CommandType", command);
        params.put("Model", 0);
        params.put("Paramter", parameter);

        apiRequest.setResponseListener(this);
        apiRequest.execute(params);
    }

    private void handleItem(int position) {
        // items holds boxed string resource ids, so equals compares them by value with the ids of
        // the two known entries.
        if (items.get(position).equals(R.string.take_photo)) {
            showModeDialog();
        } else if (items.get(position).equals(R.string.photo_album)) {
            Intent intent = new Intent();
            intent.setClass(this, Pic.class);
            this.startActivity(intent);
            return;
        }
    }

    /**
     * Renders items as rows of R.layout.item_photo showing the entry's text and icon; getItem and
     * getItemId both return the position, and handleItem resolves clicks through items.
     */
    private class PhotoAdapter extends BaseAdapter {
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout;
            // A recycled row is reused as is, and its text and icon are overwritten below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                layout = (RelativeLayout) inflater.inflate(R.layout.item_photo, parent, false);
            } else {
                layout = (RelativeLayout) convertView;
            }

            TextView itemName = (TextView) layout.findViewById(R.id.item_name);
            itemName.setText(items.get(position).intValue());

            ImageView itemIcon = (ImageView) layout.findViewById(R.id.item_icon);
            if (itemIcons.containsKey(items.get(position))) {
                itemIcon.setImageResource(itemIcons.get(items.get(position)).intValue());
            }

            return layout;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.control);

        Application application = (Application) this.getApplication();
        // With login type 0 the model and sn come from the shared device list, matched by the
        // device id held in prefs; any other login type reads them straight from prefs.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                JSONObject obj;
                try {
                    obj = Application.getDeviceList().getJSONObject(i);
                    // An entry that fails to parse is skipped by the catch and the search goes on;
                    // the first match ends the loop.
                    if (AppPrefs.getInstance(this).getDeviceId() == obj.getInt("id")) {
                        model = obj.getInt("model");
                        this.sn = obj.getString("sn");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            model = AppPrefs.getInstance(this).getDeviceModel();
            this.sn = AppPrefs.getInstance(this).getDeviceSn();
        }
        Log.e("print", "-----model===" + model);
        items = new LinkedList<Integer>();

        // The order of the adds is the order of the rows: take photo first, album second.
        items.add(R.string.take_photo);
        items.add(R.string.photo_album);

        initIcons();

        this.listView = (ListView) this.findViewById(R.id.list_item);
        this.adapter = new PhotoAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setCacheColorHint(0);
        this.listView.setTextFilterEnabled(true);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                handleItem(position);
            }
        });

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        TextView tvTitle = (TextView) this.findViewById(R.id.title_text);
        tvTitle.setText(getResources().getString(R.string.take_photo));
    }

    /**
     * Filled from the SendCommandByAPP reply and sent with each poll.
     */
    private int commandId;

    /**
     * Backstop for the whole wait: 50 seconds, against at most three polls 5 seconds apart.
     */
    Timer timer;
    private int retryCount;

    private ProgressDialog progressDialog;

    /**
     * These three handlers are created with the activity on the main thread, so they handle their
     * messages on its Looper, where dialogs can be shown.
     */
    private Handler showProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Photo.this);
                progressDialog.setMessage(getResources().getString(R.string.processing));
                // The user cannot dismiss it; only dismissProgressHandler removes it.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler dismissProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Setting progressDialog to null marks the wait as over; the timeout callback
                // checks it before showing its toast, and a repeated dismiss message does nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Request code 2 routes the reply to the polling branch of onResponse, and the
                // stored commandId names the command being asked about.
                ApiRequest apiRequest = new ApiRequest(Photo.this, 2, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppPrefs.getInstance(Photo.this).getTimeZone());
                apiRequest.setResponseListener(Photo.this);
                apiRequest.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
