/*
 * Edits a list of phone numbers passed in as one comma-separated "dhb" extra, one phone-type
 * EditText per entry. Save joins the trimmed fields back in the same order and returns them with
 * RESULT_OK as the "dhbs" extra. Back finishes without setting a result.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fw.gps.rfhz.R;

/**
 * The phone numbers of an older device, given as the comma-separated "dhb" extra; saving returns
 * them the same way as "dhbs".
 */
public class PhoneBook extends Activity {

    private LinearLayout numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_book);
        numbers = (LinearLayout) findViewById(R.id.phone_book_numbers);
        String dhb = getIntent().getStringExtra("dhb");
        // Limit -1 keeps trailing empty entries: "a,,b," gives four fields, so the field count is
        // preserved. A missing extra yields one empty field.
        for (String number : (dhb == null ? "" : dhb).split(",", -1)) {
            EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            input.setText(number);
            numbers.addView(input);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.phone_book_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder dhbs = new StringBuilder();
                for (int i = 0; i < numbers.getChildCount(); i++) {
                    // Empty fields stay as empty positions: fields "a", " " and "b" save as
                    // "a,,b".
                    dhbs.append(i > 0 ? "," : "").append(((EditText) numbers.getChildAt(i)).getText().toString().trim());
                }
                // The caller reads "dhbs" only on RESULT_OK; Back leaves the result cancelled.
                setResult(RESULT_OK, new Intent().putExtra("dhbs", dhbs.toString()));
                finish();
            }
        });
    }
}
