/*
 * Lists the commands sent to the current device. onCreate builds an adapter over the commands
 * list, then sends a GetCommandList request with the device id and the time zone from AppPrefs.
 * onResponse appends each returned command and refreshes the list. Each row shows type and
 * parameter on the first line, and the time with an answered or waiting label on the second.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.rfhz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.ApiRequest;
import common.AppPrefs;

/** The commands sent to the current device: type, parameter, time and whether it answered. */
public class SettingRecord extends Activity implements ApiRequest.ResponseListener {

    /**
     * The adapter wraps this exact list, so rows appear once it changes and notifyDataSetChanged
     * is called.
     */
    private final List<JSONObject> commands = new ArrayList<JSONObject>();
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_record);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1, commands) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates the two-line layout and fills text1 with the object's
                // toString, replaced just below.
                View row = super.getView(position, convertView, parent);
                JSONObject command = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(command.optString("type") + " " + command.optString("parameter"));
                ((TextView) row.findViewById(android.R.id.text2)).setText(command.optString("time") + "  "
                        + getString(command.optInt("isResponse") == 1 ? R.string.record_answered : R.string.record_waiting));
                return row;
            }
        };
        ((ListView) findViewById(R.id.record_list)).setAdapter(adapter);

        ApiRequest request = new ApiRequest(this, 0, true, "GetCommandList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject reply = new JSONObject(result);
            // A non-zero state leaves the list unchanged, and nothing is refreshed.
            if (reply.getInt("state") == 0) {
                JSONArray arr = reply.getJSONArray("arr");
                for (int i = 0; i < arr.length(); i++) {
                    // Rows are appended without clearing, which is enough here because the request
                    // is sent once per screen.
                    commands.add(arr.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
