/*
 * Shows one week of a calendar at a time and, for the chosen day, fetches health readings from the
 * server and hands the JSON to a DataSheetShow fragment for charting. The constructor works out
 * which row of the month today falls in and normalizes it. onCreate then builds the first grid.
 * Swipes or the prev/next buttons rebuild the grid, step displayWeekNo and re-run normalizeWeek,
 * then request data for the same weekday column. Every server reply comes back through onResponse,
 * keyed by tag id. A tag 1 reply carrying a command id starts up to three GetResponse polls 5
 * seconds apart under a 50-second timeout, while the handler fields show and dismiss the progress
 * dialog.
 */
package com.fw.gps.rfhz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import calendar.CalendarAdapter;
import calendar.CalendarHelper;

import common.ApiRequest;
import common.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSheet extends FragmentActivity implements ApiRequest.ResponseListener, View.OnClickListener {
    private static String logTag = "ZzL";
    private static int pausedState = 0;

    private TextView monthText;
    private ProgressDialog progressDialog;
    private GestureDetector gestureDetector = null;
    private ViewFlipper viewFlipper = null;
    private GridView gridView = null;
    private CalendarAdapter adapter;
    private TextView selectedDateText;

    /**
     * Limits the wait for a device answer to 50 seconds; every reply that ends the wait cancels
     * it, and its own task sets it to null when it fires.
     */
    Timer timeoutTimer;
    /**
     * Counts the GetResponse polls made for the current command; polling stops after the third
     * unanswered one.
     */
    private int retryCount;
    /**
     * Parsed from the tag 1 reply and sent as CommandID with each poll.
     */
    private int commandId;
    /**
     * Set to WEEK after a week change and to DAY after a cell tap, and passed to the fragment as
     * DateIndex.
     */
    private String viewMode;
    private int heartRateStart;

    /**
     * Today's year, month and day, parsed once in the constructor.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Row of today's month that holds today, 1-based; weeksOfMonth is that month's row count.
     */
    private int weekNo = 0;
    private int weeksOfMonth = 0;
    private int currentWeek = 0;

    /**
     * Formatted as yyyy-M-d without padding; the constructor splits it on the dashes.
     */
    private String today = "";
    String selectTime = null;

    /**
     * Length of today's month, filled by loadMonthInfo.
     */
    private int monthLength = 0;
    /**
     * Scratch result shared by weeksInMonth and computeCurrentWeek; each call overwrites it.
     */
    private int weekday = 0;
    /**
     * Weekday of the 1st of today's month; 7 is treated as no leading blank cells.
     */
    private int monthOneDay = 0;

    private CalendarHelper calendar = null;

    private boolean leapYear = false;

    /**
     * Column 0-6 of the selected cell; each new adapter receives it, so a week change keeps the
     * same weekday selected.
     */
    private int chosenIndex = 0;
    /**
     * Day-of-month strings of the seven cells, refreshed from each new adapter.
     */
    private String[] dayList = new String[7];

    /**
     * Year, month and row currently on screen; normalizeWeek keeps displayWeekNo inside
     * displayMonth.
     */
    private int displayYear;
    private int displayMonth;
    private int displayDay;
    private int flipperIndex = 0;
    /**
     * currentWeek holds the row count of displayMonth and changes with it.
     */
    private int displayWeekNo;

    public DataSheet() {
        Date date = new Date();
        // The unpadded pattern gives plain numbers to split, so the parseInt calls never see
        // leading zeros.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
        today = dateFormat.format(date);
        year = Integer.parseInt(today.split("-")[0]);
        month = Integer.parseInt(today.split("-")[1]);
        day = Integer.parseInt(today.split("-")[2]);
        displayYear = year;
        displayMonth = month;
        displayDay = day;

        calendar = new CalendarHelper();
        // loadMonthInfo must run first, because computeCurrentWeek and the weekNo branch below
        // read monthLength and monthOneDay.
        loadMonthInfo(year, month);
        weeksOfMonth = computeCurrentWeek();
        currentWeek = weeksOfMonth;

        // A first weekday of 7 means the month starts in the first column, so rows are plain
        // blocks of seven; otherwise the first row holds only 7 - monthOneDay days.
        if (monthOneDay == 7) {
            weekNo = (day - 1) / 7 + 1;
        } else {
            // With monthOneDay 3 the first row holds days 1-4. Day 10 gives 10-4 = 6, not a
            // multiple of 7, so 6/7+2 = week 2. Day 11 gives 7, so 7/7+1 = week 2 as well.
            if (day <= (7 - monthOneDay)) {
                weekNo = 1;
            } else if ((day - (7 - monthOneDay)) % 7 == 0) {
                weekNo = (day - (7 - monthOneDay)) / 7 + 1;
            } else {
                weekNo = (day - (7 - monthOneDay)) / 7 + 2;
            }
        }

        displayWeekNo = weekNo;

        // If today's row spills into the next month, it is shown as week 1 of that month, so
        // display values may move here.
        normalizeWeek();

    }

    /**
     * Handlers built with the no-argument constructor run on the looper of the thread that created
     * the activity, so posting to them keeps dialog work on the main thread.
     */
    private Handler showDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                progressDialog = new ProgressDialog(DataSheet.this);//创建弹出框
                progressDialog.setMessage(getResources().getString(R.string.progress_tips1));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Setting the field to null afterwards lets the timeout task and this handler tell whether a
     * dialog is still open.
     */
    private Handler dismissDialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();//取消
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Sends one GetResponse request for commandId with tag 2; the tag 2 branch of onResponse
     * decides whether to post here again.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest request = new ApiRequest(DataSheet.this, 2, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", DataSheet.this.commandId);
                params.put("TimeZones", AppPrefs.getInstance(DataSheet.this).getTimeZone());

                request.setResponseListener(DataSheet.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * what 1 means the device answered and anything else means no answer; both paths close the
     * dialog and stop the timeout. Only an answer reloads the device settings.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dismissDialogHandler.sendEmptyMessage(0);
                if (msg.what == 1) {
                    Toast.makeText(DataSheet.this, R.string.reply_device_answered, Toast.LENGTH_LONG).show();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    requestDeviceInfo();

                } else {
                    Toast.makeText(DataSheet.this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();

                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tag 100; onResponse reads hrtstart from this reply.
     */
    private void requestDeviceInfo() {
        ApiRequest request = new ApiRequest(DataSheet.this, 100, (String) getResources().getText(R.string.please_wait), "GetDeviceSetInfo");

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("DeviceID", AppPrefs.getInstance(DataSheet.this).getDeviceId());

        request.setResponseListener(DataSheet.this);
        request.execute(params);
    }

    /**
     * Called after each grid rebuild. Cell 3 is the middle of seven, so a week spanning two months
     * takes its header year and month from its middle day.
     */
    private void updateDateText() {
        viewMode = "WEEK";
        selectedDateText.setText(adapter.getShowYear(chosenIndex) + "/"
                + padTwoDigits(adapter.getShowMonth(chosenIndex)) + "/"
                + padTwoDigits(Integer.valueOf(dayList[chosenIndex])));

        monthText.setText(adapter.getShowYear(3) + "/" + padTwoDigits(adapter.getShowMonth(3)));
    }

    /**
     * 7 gives "07", while 12 stays "12".
     */
    private String padTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * A fresh grid is built for every week shown; the flipper holds the new one while the old one
     * is removed.
     */
    private void createGrid() {
        LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);

        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        // Touches on the grid go to the gesture detector, so a swipe over the cells flips weeks.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Log.i(logTag, "day:" + dayList[position]);
                // Marks the tapped cell in the adapter; the redraw follows through
                // notifyDataSetChanged.
                chosenIndex = position;
                adapter.setSelectedPosition(chosenIndex);
                adapter.notifyDataSetChanged();

                viewMode = "DAY";

                selectedDateText.setText(adapter.getShowYear(chosenIndex) + "/"
                        + padTwoDigits(adapter.getShowMonth(chosenIndex)) + "/"
                        + padTwoDigits(Integer.valueOf(dayList[chosenIndex])));

                // Month and day are not padded here, unlike in the text shown on screen.
                String day = adapter.getShowYear(chosenIndex) + "/" + adapter.getShowMonth(chosenIndex) + "/" + dayList[chosenIndex];

                requestHealthData(day);


            }

        });
        gridView.setLayoutParams(layoutParm);
    }

    /**
     * Covers one whole day, 00:00:00 to 23:59:59, in the stored time zone; the reply comes back
     * under tag 0.
     */
    private void requestHealthData(String day) {

        ApiRequest request = new ApiRequest(DataSheet.this, 0, true, "GetJiankang");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("DeviceID", AppPrefs.getInstance(DataSheet.this).getDeviceId());
        params.put("StartTime", day.toString() + " 00:00:00");
        params.put("EndTime", day + " 23:59:59");
        params.put("TimeZones", AppPrefs.getInstance(DataSheet.this).getTimeZone());

        request.setResponseListener(DataSheet.this);
        request.execute(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.data_sheet);
        Application application = (Application) getApplication();
        int watchModel = 0;

        // Login type 0 looks up the device's model by id in the cached device list. Other login
        // types read the stored model; a model not found stays 0.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(this).getDeviceId() == jsonObject.getInt("id")) {
                        watchModel = jsonObject.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            watchModel = AppPrefs.getInstance(this).getDeviceModel();
        }
        // Models in this list get captions for the third column; any other model hides column3 and
        // lineLayout3.
        if (watchModel == 204 || watchModel == 213
                || watchModel == 214 || watchModel == 216
                || watchModel == 234 || watchModel == 219
                || watchModel == 220 || watchModel == 236
                || watchModel == 239 || watchModel == 244
                || watchModel == 221 || watchModel == 224) {
            ((TextView) findViewById(R.id.healthStatus)).setText(R.string.caption_health_status);
            ((TextView) findViewById(R.id.sleep)).setText(R.string.caption_sleep);
            ((TextView) findViewById(R.id.blood_oxygen)).setText(R.string.caption_blood_oxygen);
            ((TextView) findViewById(R.id.heart_rate)).setText(R.string.caption_heart_rate);
        } else {
            findViewById(R.id.column3).setVisibility(View.GONE);
            findViewById(R.id.lineLayout3).setVisibility(View.GONE);
        }

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.resetHeartRateAndBloodPressure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(DataSheet.this, HeartRateAndBloodPressure.class);
                startActivity(it);
            }
        });

        monthText = (TextView) findViewById(R.id.monthText);
        selectedDateText = (TextView) findViewById(R.id.weekText);


        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
                // Only a horizontal fling longer than 80 px is handled. A finger moving right to
                // left shows the next week, left to right the previous one. Shorter flings return
                // false and are not consumed.
                int verticalMinDistance = 80;
                if (e1.getX() - e2.getX() > verticalMinDistance) {
                    showNextWeek(flipperIndex);
                    return true;
                } else if (e1.getX() - e2.getX() < -verticalMinDistance) {
                    showPreviousWeek(flipperIndex);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        findViewById(R.id.prevWeek).setOnClickListener(this);

        findViewById(R.id.nextWeek).setOnClickListener(this);

        viewFlipper = (ViewFlipper) findViewById(R.id.weekipper);
        // Built for the row the constructor settled on; chosenIndex is still 0 here and is
        // replaced by today's column just below.
        adapter = new CalendarAdapter(this, getResources(), displayYear, displayMonth, displayWeekNo, currentWeek, chosenIndex, displayWeekNo == 1);

        createGrid();

        dayList = adapter.getDayNumbers();
        gridView.setAdapter(adapter);

        chosenIndex = adapter.getTodayPosition();
        gridView.setSelection(chosenIndex);

        // The first and only child of the flipper; each later week change adds one grid and
        // removes one.
        viewFlipper.addView(gridView, 0);

        updateDateText();

        Date date = new Date(); // 创建Date对象，获取当前时间
        SimpleDateFormat timerAdd = new SimpleDateFormat("yyyy/MM/dd");
        // Startup fires two requests: device settings, and today's data with a zero-padded date.
        requestDeviceInfo();
        requestHealthData(timerAdd.format(date));
    }

    @Override
    protected void onPause() {
        super.onPause();

        pausedState = 0;
    }

    /**
     * Fills leapYear, monthLength and monthOneDay for the constructor's week arithmetic.
     */
    public void loadMonthInfo(int year, int month) {
        leapYear = calendar.isLeapYear(year);
        monthLength = calendar.getDaysOfMonth(leapYear, month);
        monthOneDay = calendar.getWeekdayOfMonth(year, month);

    }

    /**
     * Rows needed are the days plus the leading blank cells, rounded up to whole weeks. A 30-day
     * month starting on weekday 6 gives 36 cells, 36/7 = 5 remainder 1, so 6 rows.
     */
    public int weeksInMonth(int year, int month) {
        int firstDay = getMonthOneDay(year, month);
        int m = 0;
        if (firstDay == 7)
            m = 0;
        else
            m = firstDay;
        boolean mm = calendar.isLeapYear(year);
        int lengthmount = calendar.getDaysOfMonth(mm, month) + m;
        if (lengthmount % 7 == 0)
            weekday = lengthmount / 7;
        else
            weekday = lengthmount / 7 + 1;
        return weekday;
    }

    /**
     * Same count as weeksInMonth, but from the fields loadMonthInfo set, so it holds only for the
     * month last loaded.
     */
    public int computeCurrentWeek() {
        int m = 0;
        if (monthOneDay == 7)
            m = 0;
        else
            m = monthOneDay;

        if ((monthLength + m) % 7 == 0)
            weekday = (monthLength + m) / 7;
        else
            weekday = (monthLength + m) / 7 + 1;

        return weekday;
    }

    /**
     * currentWeek must hold the row count of displayMonth on entry; whenever the month changes, it
     * is recomputed.
     */
    public void normalizeWeek() {

        // Past the last row, the display moves to week 1 of the next month, and December rolls to
        // January of the next year.
        if (displayWeekNo > currentWeek) {
            if ((displayMonth + 1) <= 12) {
                displayMonth = displayMonth + 1;
            } else {
                displayMonth = 1;
                displayYear = displayYear + 1;
            }
            displayWeekNo = 1;
            currentWeek = weeksInMonth(displayYear, displayMonth);

        } else if (displayWeekNo == currentWeek) {
            // A last day on weekday 6 fills its row, so the row stays in this month. Otherwise the
            // row counts as week 1 of the next month, matching the going-back case below.
            int last = getLastDayWeekday(displayYear, displayMonth);
            if (last == 6) {

            } else {
                if ((displayMonth + 1) <= 12) {
                    displayMonth = displayMonth + 1;
                } else {
                    displayMonth = 1;
                    displayYear = displayYear + 1;
                }
                displayWeekNo = 1;
                currentWeek = weeksInMonth(displayYear, displayMonth);

            }
        }

        else if (displayWeekNo < 1) {
            // Before week 1, the display moves to the previous month, and January rolls back to
            // December of the previous year.
            if ((displayMonth - 1) >= 1) {
                displayMonth = displayMonth - 1;
            } else {
                displayMonth = 12;
                displayYear = displayYear - 1;
            }

            currentWeek = weeksInMonth(displayYear, displayMonth);
            // Going back from week 1 lands on the last row when the month's last day closes it,
            // else on the row before, as a spilling last row is shown as week 1 of the following
            // month.
            displayWeekNo = getLastDayWeekday(displayYear, displayMonth) == 6 ? currentWeek : currentWeek - 1;
        }
    }

    public int getMonthOneDay(int year, int month) {
        return calendar.getWeekdayOfMonth(year, month);
    }

    /**
     * Swipes outside the grid reach the same detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * fromIndex is flipperIndex, always 0, so the old grid sits at index 0 of the flipper.
     */
    private void showPreviousWeek(final int fromIndex) {
        createGrid();

        // Steps back one row first; normalizeWeek then fixes up month and year if the row fell off
        // the month.
        displayWeekNo = displayWeekNo - 1;

        normalizeWeek();

        // Passing chosenIndex keeps the same weekday column selected in the new week; the last
        // argument tells the adapter whether this is the month's first row.
        adapter = new CalendarAdapter(DataSheet.this, getResources(), displayYear, displayMonth, displayWeekNo, currentWeek, chosenIndex, displayWeekNo == 1);
        dayList = adapter.getDayNumbers();

        gridView.setAdapter(adapter);

        // flipperIndex is only ever 0 here, so the new grid goes in at index 1 behind the current one.
        int curIndex = fromIndex + 1;

        viewFlipper.addView(gridView, curIndex);

        adapter.setSelectedPosition(chosenIndex);

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(DataSheet.this, R.anim.left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(DataSheet.this, R.anim.left_out));
        // With two children, showPrevious wraps round to the new grid at index 1. Removing index 0
        // then drops the old grid, leaving one child for the next step.
        viewFlipper.showPrevious();
        viewFlipper.removeViewAt(0);

        updateDateText();

        // Loads the data for the selected column's date in the new week.
        String day = adapter.getShowYear(chosenIndex) + "/" + adapter.getShowMonth(chosenIndex) + "/" + dayList[chosenIndex];
        requestHealthData(day);
    }


    // Weekday of the last day of the given month
    public int getLastDayWeekday(int year, int month) {
        // The month's length, leap years included, is the last day's number; normalizeWeek
        // compares the result with 6 to see whether the last row is full.
        int index = calendar.getWeekdayOfDay(year, month, calendar.getDaysOfMonth(calendar.isLeapYear(year), month));
        return index;
    }

    /**
     * Mirror of showPreviousWeek with the row stepped forward and the right-hand animations.
     */
    private void showNextWeek(final int fromIndex) {
        createGrid();

        displayWeekNo = displayWeekNo + 1;

        normalizeWeek();

        adapter = new CalendarAdapter(DataSheet.this, getResources(), displayYear, displayMonth, displayWeekNo, currentWeek, chosenIndex, displayWeekNo == 1);

        dayList = adapter.getDayNumbers();
        gridView.setAdapter(adapter);

        int curIndex = fromIndex + 1;

        viewFlipper.addView(gridView, curIndex);

        adapter.setSelectedPosition(chosenIndex);

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(DataSheet.this, R.anim.right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(DataSheet.this, R.anim.right_out));
        // showNext moves from the old grid at index 0 to the new one at index 1 before the old one
        // is removed.
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);

        updateDateText();

        String day = adapter.getShowYear(chosenIndex) + "/" + adapter.getShowMonth(chosenIndex) + "/" + dayList[chosenIndex];
        requestHealthData(day);
    }

    @Override
    public void onResponse(String tag, int tagid, String response) {
        try {
            // Tag 0 is the health-data reply. An empty arr hides the list and reports the device
            // offline. Otherwise a new DataSheetShow with the raw JSON and viewMode replaces any
            // earlier one in showList.
            if(tagid == 0) {
                JSONObject jsonObject = new JSONObject(response);
                int state = jsonObject.getInt("state");

                if (state == 0) {
                    if (jsonObject.getJSONArray("arr")
                            .length() == 0) {
                        findViewById(R.id.showList).setVisibility(View.INVISIBLE);
                        Toast.makeText(DataSheet.this, R.string.reply_device_offline, Toast.LENGTH_LONG).show();
                    } else {
                        Fragment fragment = new DataSheetShow();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle bundle=new Bundle();
                        bundle.putString("Result", response);
                        bundle.putString("DateIndex", viewMode);
                        fragment.setArguments(bundle);

                        findViewById(R.id.showList).setVisibility(View.VISIBLE);

                        fragmentTransaction.replace(R.id.showList, fragment);
                        fragmentTransaction.commit();
                    }

                }else if(state == 2002){
                    findViewById(R.id.showList).setVisibility(View.INVISIBLE);
                }
            }else if (tagid== 1){
                // "-1" to "-5" are error codes, each with its own message; any other reply is
                // taken as a command id.
                if (response.equals("-1")) {
                    Toast.makeText(DataSheet.this, R.string.reply_parameter_error, Toast.LENGTH_LONG).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(DataSheet.this, R.string.reply_command_not_supported, Toast.LENGTH_LONG).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(DataSheet.this, R.string.reply_device_not_found, Toast.LENGTH_LONG).show();
                } else if (response.equals("-4")) { //Errors
                    Toast.makeText(DataSheet.this, R.string.reply_device_not_online, Toast.LENGTH_LONG).show();
                }else if (response.equals("-5")) { //cmd error
                    Toast.makeText(DataSheet.this, R.string.reply_device_busy, Toast.LENGTH_LONG).show();
                } else {
                    // Opens the dialog and restarts the 50-second timeout, cancelling any timer
                    // still running from an earlier command.
                    showDialogHandler.sendEmptyMessage(0);
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }

                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // The task runs on the Timer's own thread; the Toast is shown on the
                            // main thread. The dialog itself is dismissed only through the handler.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        Toast.makeText(DataSheet.this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
                                        dismissDialogHandler.sendEmptyMessage(0);
                                    }

                                    timeoutTimer = null;
                                }
                            });
                        }
                    }, 50 * 1000);
                    // Counts the first poll, which pollHandler sends at once.
                    retryCount = 1;
                    commandId = Integer.parseInt(response);
                    pollHandler.sendEmptyMessage(0);
                }
            }else if(tagid ==2){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("state");

                    if (state == 0) { //State is 0 means success
                        int isResponse = jsonObject.getInt("isResponse");
                        if (isResponse == 0) {
                            // Polls run at 0, 5 and 10 seconds as retryCount goes 1, 2, 3. After
                            // the third unanswered reply, resultHandler gets 0, well before the
                            // 50-second timer fires.
                            if (retryCount < 3) {
                                retryCount++;
                                pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        } else {
                            resultHandler.sendEmptyMessage(1);
                        }

                    }else if(state == 2002){
                        // State 2002 and any other failure end the wait at once: timer cancelled,
                        // dialog dismissed and a message shown.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        dismissDialogHandler.sendEmptyMessage(0);
                        Toast.makeText(DataSheet.this, R.string.reply_device_offline, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        dismissDialogHandler.sendEmptyMessage(0);
                        Toast.makeText(DataSheet.this, R.string.server_error, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(tagid == 100){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("state");

                    if (state == 0) {
                        // Keeps the previous heartRateStart when the hrtstart field is blank.
                        if (!jsonObject.getString("hrtstart").equals("")) {
                            heartRateStart = Integer.parseInt(jsonObject.getString("hrtstart"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Back closes the activity; the prev/next buttons do the same as a swipe.
        switch(view.getId())
        {
            //返回
            case R.id.back:
            {
                finish();

                break;

            }
            case R.id.nextWeek:

                showNextWeek(flipperIndex);
                break;


            case R.id.prevWeek:

                showPreviousWeek(flipperIndex);
                break;

        }
    }


}
