/*
 * Shows the current device's circular geofences, fetched with a GetGeofence request. onResponse
 * refills the fences list, which the adapter wraps directly. The right button opens
 * DeviceZonePoint with New=true. A row opens it with that fence's id, name, lat, lng and radius. A
 * result code of 1 from either triggers a reload.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

/** The circular geofences of the current device; each opens DeviceZonePoint to edit it. */
public class DeviceZone extends Activity implements ApiRequest.ResponseListener {

    /**
     * The adapter is built over this very list, so changing it and calling notifyDataSetChanged is
     * enough to update the rows.
     */
    private final List<JSONObject> fences = new ArrayList<JSONObject>();
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_zone);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both launches use request code 0; onActivityResult decides by the result code
                // alone.
                startActivityForResult(new Intent(DeviceZone.this, DeviceZonePoint.class).putExtra("New", true), 0);
            }
        });
        adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1, fences) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with the JSON object's toString, which the next line
                // overwrites with the fence name.
                View row = super.getView(position, convertView, parent);
                JSONObject fence = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(fence.optString("name"));
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.text_radius) + " " + fence.optString("radius") + " m");
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.zone_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject fence = fences.get(position);
                // Missing keys reach DeviceZonePoint as empty strings, or 0 for the id; lat, lng
                // and radius travel as strings.
                startActivityForResult(new Intent(DeviceZone.this, DeviceZonePoint.class).putExtra("New", false)
                        .putExtra("id", fence.optInt("geofenceID")).putExtra("name", fence.optString("name"))
                        .putExtra("lat", fence.optString("lat")).putExtra("lng", fence.optString("lng"))
                        .putExtra("radius", fence.optString("radius")), 0);
            }
        });
        loadFences();
    }

    private void loadFences() {
        ApiRequest request = new ApiRequest(this, 0, true, "GetGeofence");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // UserID carries the user id only for login type 0; other logins send -1.
        params.put("UserID", AppPrefs.getInstance(this).getLoginType() == 0 ? AppPrefs.getInstance(this).getUserId() : -1);
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject reply = new JSONObject(result);
            // The list is cleared before the state check, so a reply with non-zero state leaves
            // the list empty rather than showing old fences.
            fences.clear();
            if (reply.getInt("state") == 0) {
                JSONArray arr = reply.getJSONArray("arr");
                for (int i = 0; i < arr.length(); i++) {
                    fences.add(arr.getJSONObject(i));
                }
            }
            // Runs for both outcomes so the cleared list is also drawn.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** DeviceZonePoint answers 1 when it saved a fence. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The literal 1 is checked, not RESULT_OK (-1), so only that answer causes a refetch.
        if (resultCode == 1) {
            loadFences();
        }
    }
}
