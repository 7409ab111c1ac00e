/*
 * Stand-in for the maker's camera QR scanner (not served). It has no camera: the text field
 * stands for what the camera reads, and OK returns it as RESULT_OK with the extra "result".
 */
package com.fw.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** What the camera reads. */
    public EditText scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scanned = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", scanned.getText().toString()));
                finish();
            }
        });
        layout.addView(scanned);
        layout.addView(ok);
        setContentView(layout);
    }
}
