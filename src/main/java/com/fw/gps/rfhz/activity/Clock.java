/*
 * Lets the user view and edit three schedule slots, kept in parallel arrays indexed 0 to 2, and
 * hands them back to the caller as one encoded string. onCreate works out the device model, binds
 * the three rows of views and their toggles, then loadFromIntent parses the "clock" extra into the
 * arrays and refreshViews shows them. Tapping a row's time opens ClockEdit with that slot's
 * fields, using the slot index as the request code, and onActivityResult writes the reply back
 * into the same slot. saveResult encodes the arrays and returns them as the "data" extra. Models
 * 221, 222 and 223 add a config field when parsing and when encoding.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import common.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class Clock extends Activity implements View.OnClickListener {
    /**
     * Resolved in onCreate. It selects the encoding format and whether setType becomes 1.
     */
    private int model;
    /**
     * Index 0, 1 and 2 of each view array match the clock_time, weekly_time and yearly_time rows
     * bound in onCreate.
     */
    private TextView[] timeViews = new TextView[3];
    private TextView[] weekViews = new TextView[3];
    private TextView[] enabledLabels = new TextView[3];
    private TextView[] disabledLabels = new TextView[3];
    private ToggleButton[] enableToggles = new ToggleButton[3];
    private Button saveButton;
    /**
     * These defaults stay in place for any slot the incoming "clock" string leaves out or leaves
     * empty.
     */
    private String[] times = { "00:00", "00:00", "00:00" };
    private String[] types = { "1", "2", "3" };
    /**
     * Seven '0'/'1' flags with Sunday first, as setWeekText reads them.
     */
    private String[] weeks = { "0000000", "0000000", "0000000" };
    private String[] alerts = { "", "", "" };
    private String[] enables = { "0", "0", "0" };
    private String[] paths = { "", "", "" };
    private String[] configs = { "1", "1", "1" };
    /**
     * Set to 1 only for a "type" extra of 2 combined with one of the listed models. It hides the
     * save button and makes each toggle open the editor instead of flipping.
     */
    private int setType = 0;
    /**
     * Slot type numbers are written as the literals 1, 2 and 3, not from types[]. Only the third
     * slot carries its week string. For example, with no config field, the encoding is
     * "07:30-1-1,08:00-0-2,09:00-1-3-0111110".
     */
    private void saveResult() {
        String d, w, y;
        if (this.model == 221 || this.model == 222 || this.model == 223) {
            d = times[0] + "-" + enables[0] + "-" + 1 + "-" + configs[0];
            w = times[1] + "-" + enables[1] + "-" + 2 + "-" + configs[1];
            y = times[2] + "-" + enables[2] + "-" + 3 + "-" + weeks[2] + "-"+ configs[2];
        } else {
            d = times[0] + "-" + enables[0] + "-" + 1;
            w = times[1] + "-" + enables[1] + "-" + 2;
            y = times[2] + "-" + enables[2] + "-" + 3 + "-" + weeks[2];
        }
        String result = "";
        // An empty time still writes a comma, so later slots keep their positions. An empty first
        // slot gives a result starting with ",".
        if (!TextUtils.isEmpty(times[0])) {
            result += d + ",";
        } else {
            result += ",";
        }

        if (!TextUtils.isEmpty(times[1])) {
            result += w + ",";
        } else {
            result += ",";
        }

        // The third slot adds no trailing comma. If its time is empty, the result ends right after
        // the second comma.
        if (!TextUtils.isEmpty(times[2])) {
            result += y;
        }

        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * An absent, empty or "0" extra returns before refreshViews runs, so the views keep whatever
     * the layout set.
     */
    private void loadFromIntent() {
        try {
            String clock = getIntent().getStringExtra("clock");
            if (TextUtils.isEmpty(clock) || "0".equals(clock)) {
                return;
            }

            // Each comma-separated entry is time-enable-type, then optional fields split on '-'.
            // Only the first three entries are read, and empty entries are skipped.
            String[] clocks = clock.split(",");
            for (int i = 0; (i < clocks.length) && (i < 3); i++) {
                if (!TextUtils.isEmpty(clocks[i])) {
                    String[] fields = clocks[i].split("-");
                    // An entry with fewer than three fields throws here. The catch below then
                    // leaves earlier slots already filled and skips refreshViews.
                    this.times[i] = fields[0];
                    this.enables[i] = fields[1];
                    this.types[i] = fields[2];

                    // A type "3" entry has its week at index 3. Models 221 to 223 take config at
                    // index 4. Other models take alert at index 5 and path at index 6, skipping
                    // index 4.
                    if (this.types[i].equals("3")) {
                        if (this.model == 221 || this.model == 222 || this.model == 223) {
                            this.weeks[i] = fields[3];
                            if ((fields.length > 4) && (fields[4] != null)) {
                                this.configs[i] = fields[4];
                            }
                        } else {
                            this.weeks[i] = fields[3];
                            if ((fields.length > 5) && (fields[5] != null)) {
                                this.alerts[i] = fields[5];
                            }
                            if ((fields.length > 6) && (fields[6] != null)) {
                                this.paths[i] = fields[6];
                            }
                        }
                    } else {
                        // Entries of other types have no week, so each optional field sits one
                        // position earlier than for type "3".
                        if (this.model == 221 || this.model == 222 || this.model == 223) {
                            if ((fields.length > 3) && (fields[3] != null)) {
                                this.configs[i] = fields[3];
                            }
                        } else {
                            if ((fields.length > 4) && (fields[4] != null)) {
                                this.alerts[i] = fields[4];
                            }
                            if ((fields.length > 5) && (fields[5] != null)) {
                                this.paths[i] = fields[5];
                            }
                        }
                    }
                }
            }
            // Reached only when every entry parsed without throwing.
            refreshViews();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * The checked-change listener keeps enables[index] equal to "1" or "0" and shows either the on
     * or the off label. Because CompoundButton calls it only on an actual state change,
     * refreshViews setting an unchecked toggle leaves the labels as the layout set them.
     */
    private void setupToggle(final int index) {
        this.enableToggles[index]
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            Clock.this.enabledLabels[index]
                                    .setVisibility(View.VISIBLE);
                            Clock.this.disabledLabels[index]
                                    .setVisibility(View.INVISIBLE);
                            Clock.this.enables[index] = "1";
                        } else {
                            Clock.this.enabledLabels[index]
                                    .setVisibility(View.INVISIBLE);
                            Clock.this.disabledLabels[index]
                                    .setVisibility(View.VISIBLE);
                            Clock.this.enables[index] = "0";
                        }
                    }
                });

        // The listener returns true for every event, so the toggle never sees the touch and never
        // flips. On ACTION_DOWN it runs the same path as tapping that row's time view.
        if (this.setType == 1) {
            this.enableToggles[index].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Clock.this.onClick(Clock.this.timeViews[index]);
                        return true;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Starts from the R.string.wu text and appends the short name of each day flagged '1'. For
     * example, "0100010" gives wu + Monday + " " + Friday + " ". Saturday adds no trailing space.
     * A null week or one not 7 characters long shows only the prefix.
     */
    private void setWeekText(TextView target, String week) {
        String result = Clock.this.getResources().getString(R.string.wu);
        if ((week != null) && (week.length() == 7)) {
            if (week.charAt(0) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.SundayShort) + " ";
            }
            if (week.charAt(1) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.MondayShort) + " ";
            }
            if (week.charAt(2) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.TuesdayShort) + " ";
            }
            if (week.charAt(3) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.WednesdayShort) + " ";
            }
            if (week.charAt(4) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.ThursdayShort) + " ";
            }
            if (week.charAt(5) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.FridayShort) + " ";
            }
            if (week.charAt(6) == '1') {
                result += Clock.this.getResources().getString(
                        R.string.SaturdayShort) + "";
            }
        }
        target.setText(result);
    }

    /**
     * parseInt throws if an enable value is null or not numeric, such as a ClockEdit reply without
     * "enable". A type other than "1", "2" or "3" leaves that week view unchanged.
     */
    private void refreshViews() {
        for (int i = 0; i < 3; i++) {
            this.timeViews[i].setText(this.times[i]);
            this.enableToggles[i].setChecked(Integer
                    .parseInt(this.enables[i]) == 1);

            if (this.types[i].equals("3")) {
                setWeekText(weekViews[i], weeks[i]);
            } else if (this.types[i].equals("2")) {
                this.weekViews[i].setText(R.string.Week);
            } else if (this.types[i].equals("1")) {
                this.weekViews[i].setText(R.string.Day);
            }
        }
    }

    /**
     * On ACTION_DOWN, hides the soft keyboard when the touch lands outside a focused EditText,
     * then dispatches normally. Other actions go to the window first and fall back to
     * onTouchEvent, the same order as the base class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isTouchOutside returns false for null.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its window bounds
     * or on their edges. Any other view or null returns false.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] awindow = { 0, 0 };
            v.getLocationInWindow(awindow);
            int top = awindow[1];
            int left = awindow[0];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if ((event.getX() <= left) || (event.getX() >= right)
                    || (event.getY() <= top) || (event.getY() >= bottom)) {
                return true;
            }
        }
        return false;
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The request code is the 0-based slot index passed in onClick. Every listed field is
     * overwritten, and any extra the reply leaves out becomes null. Paths are never updated here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            this.types[requestCode] = data.getStringExtra("type");
            this.times[requestCode] = data.getStringExtra("time");
            this.weeks[requestCode] = data.getStringExtra("week");
            this.alerts[requestCode] = data.getStringExtra("alert");
            this.enables[requestCode] = data.getStringExtra("enable");
            // Only models 221 to 223 take the reply's "indexes" value into configs.
            if (this.model == 221 || this.model == 222 || this.model == 223) {
                this.configs[requestCode] = data.getStringExtra("indexes");
            }
        }
        // Runs on cancel too, which simply redraws the unchanged values.
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.topbar_back:
            finish();
            return;
        case R.id.save_button:
            saveResult();
            return;
        case R.id.clock_time:
            // "index" is 1-based while the request code is 0-based. onActivityResult relies on the
            // request code.
            intent = new Intent(this, ClockEdit.class);
            intent.putExtra("index", 1);
            intent.putExtra("type", this.types[0]);
            intent.putExtra("time", this.times[0]);
            intent.putExtra("week", this.weeks[0]);
            intent.putExtra("alert", this.alerts[0]);
            intent.putExtra("enable", this.enables[0]);
            intent.putExtra("path", this.paths[0]);
            intent.putExtra("confing_lain", this.configs[0]);
            intent.putExtra("setType", this.setType);
            // Forwards this activity's own "type" extra, defaulting to 1, under the key "Type".
            intent.putExtra("Type", getIntent().getIntExtra("type", 1));
            startActivityForResult(intent, 0);
            return;
        case R.id.weekly_time:
            intent = new Intent(this, ClockEdit.class);
            intent.putExtra("index", 2);
            intent.putExtra("type", this.types[1]);
            intent.putExtra("time", this.times[1]);
            intent.putExtra("week", this.weeks[1]);
            intent.putExtra("alert", this.alerts[1]);
            intent.putExtra("enable", this.enables[1]);
            intent.putExtra("path", this.paths[1]);
            intent.putExtra("confing_lain", this.configs[1]);
            intent.putExtra("setType", this.setType);
            intent.putExtra("Type", getIntent().getIntExtra("type", 1));
            startActivityForResult(intent, 1);
            return;

        case R.id.yearly_time:
            intent = new Intent(this, ClockEdit.class);
            intent.putExtra("index", 3);
            intent.putExtra("type", this.types[2]);
            intent.putExtra("time", this.times[2]);
            intent.putExtra("week", this.weeks[2]);
            intent.putExtra("alert", this.alerts[2]);
            intent.putExtra("enable", this.enables[2]);
            intent.putExtra("path", this.paths[2]);
            intent.putExtra("confing_lain", this.configs[2]);
            intent.putExtra("setType", this.setType);
            intent.putExtra("Type", getIntent().getIntExtra("type", 1));
            startActivityForResult(intent, 2);
            return;

        }
    }

    /**
     * Order matters. The model must be known before setType is decided, setType before setupToggle
     * reads it, and all views bound before loadFromIntent calls refreshViews.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clock);

        Application application = (Application) getApplication();

        // Resolve the device model either from the device list or directly from preferences
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            // Takes the model of the device-list entry whose id matches the stored device id. If
            // nothing matches, model stays 0. A malformed entry is logged and skipped.
            for (int i = 0; i < (Application.getDeviceList()).length(); i++) {
                try {
                    JSONObject object = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(this).getDeviceId() == object.getInt("id")) {
                        model = object.getInt("model");
                        break;
                    }
                } catch (JSONException localJSONException1) {
                    localJSONException1.printStackTrace();
                }
            }
        } else {
            model = AppPrefs.getInstance(this).getDeviceModel();
        }

        TextView title = (TextView) findViewById(R.id.topbar_title);

        // The "type" extra defaults to 1, which selects the NotificationScheduling title.
        if (getIntent().getIntExtra("type", 1) == 2) {
            title.setText(R.string.MobileAlarm);
            if (this.model == 204 ||
                    this.model == 213 ||
                    this.model == 214 ||
                    this.model == 216 ||
                    this.model == 234 ||
                    this.model == 217 ||
                    this.model == 233 ||
                    this.model == 240 ||
                    this.model == 220 ||
                    this.model == 236 ||
                    this.model == 239 ||
                    this.model == 244 ||
                    this.model == 221 ||
                    this.model == 222||
                    this.model == 223 ||
                    this.model == 224 ||
                    this.model == 226 ||
                    this.model == 237
            ) {
                this.setType = 1;
            }
        } else {
            title.setText(R.string.NotificationScheduling);
        }

        // Models 221 to 223 replace whichever title was chosen above.
        if(model==221 ||
                this.model == 222||
                this.model == 223){
            title.setText(R.string.SetPower);
        }

        this.saveButton = ((Button) findViewById(R.id.save_button));

        this.timeViews[0] = ((TextView) findViewById(R.id.clock_time));
        this.timeViews[1] = ((TextView) findViewById(R.id.weekly_time));
        this.timeViews[2] = ((TextView) findViewById(R.id.yearly_time));

        this.enabledLabels[0] = ((TextView) findViewById(R.id.clock_on));
        this.disabledLabels[0] = ((TextView) findViewById(R.id.clock_off));

        this.enabledLabels[1] = ((TextView) findViewById(R.id.weekly_on));
        this.disabledLabels[1] = ((TextView) findViewById(R.id.weekly_off));

        this.enabledLabels[2] = ((TextView) findViewById(R.id.yearly_on));
        this.disabledLabels[2] = ((TextView) findViewById(R.id.yearly_off));

        this.weekViews[0] = ((TextView) findViewById(R.id.clock_to));
        this.weekViews[1] = ((TextView) findViewById(R.id.day_info));
        this.weekViews[2] = ((TextView) findViewById(R.id.weekly_week));

        this.enableToggles[0] = ((ToggleButton) findViewById(R.id.enable_clock));
        this.enableToggles[1] = ((ToggleButton) findViewById(R.id.enable_str));
        this.enableToggles[2] = ((ToggleButton) findViewById(R.id.night_str));

        setupToggle(0);
        setupToggle(1);
        setupToggle(2);

        findViewById(R.id.topbar_back).setOnClickListener(this);

        this.saveButton.setOnClickListener(this);
        this.timeViews[0].setOnClickListener(this);
        this.timeViews[1].setOnClickListener(this);
        this.timeViews[2].setOnClickListener(this);

        // In setType 1 mode there is no save path, so finishing through the back button returns no
        // result.
        if (this.setType == 1) {
            this.saveButton.setVisibility(View.GONE);
        }

        // Called last so every view and toggle listener exists when the parsed values are shown.
        loadFromIntent();
    }
}
