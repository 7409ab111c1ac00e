/*
 * Changes the account's password in two stages. First the three fields are checked on the device:
 * none empty and the two new entries equal. Then a ChangePassword request goes out with the stored
 * account ID and login type. The reply's state decides the outcome: 0 shows a success toast and
 * closes the screen. Anything else shows the wrong-password toast and keeps the screen open for
 * another try.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import common.ApiRequest;
import common.AppPrefs;

/** Changes the password of the account logged in, a user's or a device's. */
public class Password extends Activity implements ApiRequest.ResponseListener {

    private EditText oldInput;
    private EditText newInput;
    private EditText repeatInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password);
        oldInput = (EditText) findViewById(R.id.password_old);
        newInput = (EditText) findViewById(R.id.password_new);
        repeatInput = (EditText) findViewById(R.id.password_repeat);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.password_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String oldPassword = oldInput.getText().toString();
        String newPassword = newInput.getText().toString();
        // Inputs are not trimmed, so a field of spaces counts as filled; repeatInput.length() is
        // its text length.
        if (oldPassword.length() == 0 || newPassword.length() == 0 || repeatInput.length() == 0) {
            Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact and case-sensitive.
        if (!newPassword.equals(repeatInput.getText().toString())) {
            Toast.makeText(this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        ApiRequest request = new ApiRequest(this, 0, true, "ChangePassword");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // ID is sent with LoginType, so the same request serves both user and device logins.
        params.put("ID", AppPrefs.getInstance(this).getId());
        params.put("LoginType", AppPrefs.getInstance(this).getLoginType());
        params.put("OldPass", oldPassword);
        params.put("NewPass", newPassword);
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            // Every non-zero state is reported as a wrong password; a reply that is not JSON is
            // only logged and the screen stays.
            if (new JSONObject(result).getInt("state") == 0) {
                Toast.makeText(this, R.string.password_changed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, R.string.password_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
