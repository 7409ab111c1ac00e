/*
 * Resets the password of a device or a user account. The spinner picks which kind, the account
 * field takes the device IMEI or the login name, and the phone field takes a cell phone number.
 * The send button checks both fields and posts InitDevicePass or InitUserPass. onResponse then
 * shows the outcome as a toast and in the result text.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import java.util.HashMap;

import common.ApiRequest;

public class ResetPassword extends Activity implements ApiRequest.ResponseListener {

    private EditText accountInput;
    private EditText phoneInput;

    private Spinner accountTypeSpinner;

    private TextView hintText;

    @Override
    public void onResponse(String method, int requestCode, String result) {
        if (requestCode == 0) {
            // Only the reply "1" counts as success; any other text is shown as failure.
            if (result.equals("1")) {
                Toast.makeText(this, R.string.change_success, Toast.LENGTH_LONG).show();
                ((TextView) this.findViewById(R.id.textResult)).setText(R.string.change_success);
            } else {
                Toast.makeText(this, R.string.change_fail, Toast.LENGTH_LONG).show();
                ((TextView) this.findViewById(R.id.textResult)).setText(R.string.change_fail);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password);

        this.accountInput = (EditText) this.findViewById(R.id.account_input);
        this.phoneInput = (EditText) this.findViewById(R.id.phone_input);
        this.hintText = (TextView) this.findViewById(R.id.textHint);

        this.accountTypeSpinner = (Spinner) this.findViewById(R.id.accountTypeSpinner);

        // Entry 0 is the device and entry 1 the user; the send handler relies on this order to
        // pick the method and the parameter name.
        String[] types = {getResources().getString(R.string.device_id), getResources().getString(R.string.username)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
        this.accountTypeSpinner.setAdapter(adapter);
        this.accountTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hint follows the selection, so it always names the kind of account the field
                // expects.
                if (accountTypeSpinner.getSelectedItemPosition() == 0)
                    hintText.setText(R.string.device_account);
                else
                    hintText.setText(R.string.user_account);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        accountTypeSpinner.setSelection(0);

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; text is not trimmed, so whitespace alone passes.
                if (accountInput.getText().toString().length() == 0 || phoneInput.getText().toString().length() == 0) {
                    Toast.makeText(ResetPassword.this, R.string.reset_input_hint, 3000).show();
                    return;
                }

                ApiRequest apiRequest;
                // Both methods use request code 0, the only code onResponse acts on.
                if (accountTypeSpinner.getSelectedItemPosition() == 0)
                    apiRequest = new ApiRequest(ResetPassword.this, 0, true, "InitDevicePass");
                else
                    apiRequest = new ApiRequest(ResetPassword.this, 0, true, "InitUserPass");

                HashMap<String, Object> params = new HashMap<String, Object>();

                // A device reset sends the account text as IMEI and a user reset sends it as
                // LoginName; CellPhone goes with either.
                if (accountTypeSpinner.getSelectedItemPosition() == 0)
                    params.put("IMEI", accountInput.getText().toString());
                else
                    params.put("LoginName", accountInput.getText().toString());
                params.put("CellPhone", phoneInput.getText().toString());

                apiRequest.setResponseListener(ResetPassword.this);
                apiRequest.execute(params);
            }

        });

    }
}
