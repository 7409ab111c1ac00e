/*
 * Lists the devices held in Application's shared device list, showing each one's name and status.
 * The adapter reads that list on every call, so onResume's refresh picks up a list replaced while
 * the screen was hidden. The search button opens SearchDevice with the trimmed keyword. Tapping a
 * row stores the device's id, name, sn, sendCommand and model in AppPrefs, then sends the
 * "com.fw.gps.device" broadcast with its id.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import org.json.JSONException;
import org.json.JSONObject;

import common.AppPrefs;

/**
 * The account's devices with their status, the second tab of Main. Picking one makes it the
 * current device and Main shows Home with it.
 */
public class DeviceList extends Activity {

    /**
     * Indexed by status code, so the order must match codes 0 offline through 4 alarm.
     */
    private static final int[] STATUS_TEXTS = {R.string.offline, R.string.online, R.string.movement,
            R.string.stationary, R.string.alarm};

    /**
     * Kept as a field so the row click listener and onResume reach the same adapter.
     */
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list);

        final EditText searchInput = (EditText) findViewById(R.id.device_list_search);
        findViewById(R.id.device_list_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceList.this, SearchDevice.class)
                        .putExtra("keyWord", searchInput.getText().toString().trim()));
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the static list each time rather than caching it, so a list replaced
                // through setDevices is shown after notifyDataSetChanged.
                return Application.getDeviceList().length();
            }

            @Override
            public Object getItem(int position) {
                return Application.getDeviceList().optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one; otherwise inflates the row layout
                // without attaching it to the list.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(DeviceList.this).inflate(R.layout.device_select_item, parent, false);
                JSONObject device = (JSONObject) getItem(position);
                ((TextView) row.findViewById(R.id.txt_dname)).setText(device.optString("name"));
                ((TextView) row.findViewById(R.id.txt_stat)).setText(statusText(device.optString("status")));
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.device_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItem returns the JSONObject at that position; select throws if a required
                    // key is missing, and the error is only logged.
                    select((JSONObject) adapter.getItem(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** "code" or "code-note": the code's name (0 offline … 4 alarm), then the note. */
    private String statusText(String status) {
        // Limit 2 keeps further hyphens in the note: "2-low-power" gives code 2 and note
        // "low-power", while "1" gives a single part.
        String[] parts = status.split("-", 2);
        int code = Integer.parseInt(parts[0]);
        // A code outside 0..4 gives an empty label, so only the note, if any, is shown.
        String label = code >= 0 && code < STATUS_TEXTS.length ? getString(STATUS_TEXTS[code]) : "";
        // For "4-sos" this yields the alarm text, a space, then "sos".
        return parts.length > 1 ? label + " " + parts[1] : label;
    }

    private void select(JSONObject device) throws JSONException {
        AppPrefs prefs = AppPrefs.getInstance(this);
        // The getters throw on a missing key, so fields stored before the failing one keep their
        // new values and no broadcast is sent.
        prefs.setDeviceId(device.getInt("id"));
        prefs.setDeviceName(device.getString("name"));
        prefs.setDeviceSn(device.getString("sn"));
        prefs.setSendCommand(device.getString("sendCommand"));
        prefs.setDeviceModel(device.getInt("model"));
        // Prefs are written first, so a receiver that reads AppPrefs sees the new device.
        sendBroadcast(new Intent("com.fw.gps.device").putExtra("deviceId", device.getInt("id")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows because the shared list may have been replaced while this screen was
        // hidden.
        adapter.notifyDataSetChanged();
    }

    /** Inside Main's tabs, Back is Main's: it offers to exit. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
