/*
 * Shows the logged-in user's profile. On create it asks GetUserInfo for the stored user id and
 * time zone. onResponse then copies six string fields into the matching text views when state is
 * 0, or shows a server error toast otherwise.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import java.util.HashMap;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements ApiRequest.ResponseListener {

    @Override
    public void onResponse(String apiname, int type, String resp) {
        try {
            JSONObject obj = new JSONObject(resp);
            // getString throws when a key is missing, so fields are filled in order up to the
            // first missing key and the rest stay as laid out. The exception is only logged.
            if (obj.getInt("state") == 0) {
                ((TextView) findViewById(R.id.tvcompanyname)).setText(obj.getString("name"));
                ((TextView) findViewById(R.id.tvloginname)).setText(obj.getString("loginName"));
                ((TextView) findViewById(R.id.tvlinkman)).setText(obj.getString("contact"));
                ((TextView) findViewById(R.id.tvmobile)).setText(obj.getString("phone"));
                ((TextView) findViewById(R.id.tvemail)).setText(obj.getString("email"));
                ((TextView) findViewById(R.id.tvaddress)).setText(obj.getString("address"));
            } else {
                Toast.makeText(this, R.string.server_error, 3000).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_information);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo.this.finish();
            }
        });
        // The reply is parsed the same way whatever its type, since onResponse ignores the type
        // argument.
        ApiRequest request = new ApiRequest(this, 1, (String) getResources().getText(R.string.please_wait), "GetUserInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", AppPrefs.getInstance(this).getUserId());
        params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
        request.setResponseListener(this);
        request.execute(params);
    }
}
