/*
 * Shows a seven-day calendar strip and a line chart of one day's readings fetched with GetXueyang.
 * The constructor works out today's month, its week row and a base year, month and week that
 * navigation then moves, and onCreate builds the first grid inside a ViewFlipper before requesting
 * device settings and today's readings. Taps on a day, swipes and the arrow buttons each build a
 * new week grid, swap it into the flipper and request that day's readings. onResponse routes each
 * server reply by its request type: readings go to renderChart, and command replies drive a poll
 * loop through the Handler fields under a 50-second Timer.
 */
package com.fw.gps.rfhz.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import calendar.CalendarAdapter;
import calendar.CalendarHelper;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import common.ApiRequest;
import common.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.TemperatureRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener for all of its ApiRequest calls and as the click listener for the
 * back and arrow buttons.
 */
public class BloodOxygen extends FragmentActivity implements ApiRequest.ResponseListener, View.OnClickListener {
    private static int sActive = 0;
    private static String TAG = "ZzL";
    private TextView dateText;
    /**
     * Points plotted for the shown day; created in onCreate and refilled by each non-empty
     * readings reply.
     */
    private List<TemperatureRecord> dataList;
    /**
     * Id of the command being polled, parsed from a request-type-1 reply and sent as CommandID by
     * requestHandler.
     */
    private int commandId;
    /**
     * Number of GetResponse polls sent for the current command; it starts at 1 and the loop stops
     * once it reaches 3.
     */
    private int retryCount;
    private LineChart chart;
    private String viewMode;
    private TextView selectedDateText;
    String pendingText = null;
    private ViewFlipper flipper = null;
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    /**
     * Today's date, set once in the constructor; week navigation moves the base fields further
     * down instead.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int weekIndex = 0;
    private int monthWeeks = 0;
    private String dateString = "";
    /**
     * Filled by initMonth for today's month and read by countWeeks and by the constructor's
     * week-row arithmetic.
     */
    private int daysInMonth = 0;
    private int startWeekday = 0;
    private int weekResult = 0;
    private CalendarHelper calendarHelper = null;
    private boolean leapYear = false;
    private CalendarAdapter calendarAdapter;
    /**
     * Cell index into dayLabels and the adapter for the selected day; it is kept across week
     * changes, so moving a week keeps the same column selected.
     */
    private int selectedIndex = 0;
    /**
     * Day numbers of the grid cells, replaced from each new adapter; they are parsed with
     * Integer.valueOf for the header, so each entry must be numeric.
     */
    private String[] dayLabels = new String[7];
    /**
     * Passed as layoutId to the week methods, which add the new grid at index layoutId + 1;
     * nothing reassigns it, so the new grid always goes in at index 1.
     */
    private int selectedPosition = 0;
    /**
     * Set from hrtstart in the device-settings reply when that field is present and non-empty.
     */
    private int startHour;

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat timeFormatAlt = new SimpleDateFormat("HH:mm");
    /**
     * Non-null only while the command progress dialog is showing; the timeout task checks it to
     * tell whether the command has already ended.
     */
    private ProgressDialog progressDialog;
    /**
     * Guard for one sent command; it is cancelled when polling ends or fails, and its own task
     * sets it to null when it fires.
     */
    Timer timeoutTimer;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * each message builds a new non-cancelable spinner and stores it for later dismissal.
     */
    private Handler showProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(BloodOxygen.this);
                progressDialog.setMessage(getResources().getString(R.string.progress_tips1));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler dismissProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Several paths can send a dismiss for the same command; the first one dismisses
                // and clears the field, and the later ones find null and do nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends one GetResponse poll for commandId, tagged as request type 2 so the type-2 branch of
     * onResponse handles its reply.
     */
    private Handler requestHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest apiRequest = new ApiRequest(BloodOxygen.this, 2, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppPrefs.getInstance(BloodOxygen.this).getTimeZone());
                apiRequest.setResponseListener(BloodOxygen.this);
                apiRequest.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ends a command: what 1 means the device answered, and any other value means the polls ran
     * out. Both branches cancel the timeout timer so its task does not run after the outcome is
     * known.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dismissProgressHandler.sendEmptyMessage(0);
                if (msg.what == 1) {
                    Toast.makeText(BloodOxygen.this, R.string.progress_tips2, Toast.LENGTH_LONG).show();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    // After a success the device settings are fetched again, which refreshes
                    // startHour.
                    requestDeviceInfo();
                } else {
                    Toast.makeText(BloodOxygen.this, R.string.progress_tips3, Toast.LENGTH_LONG).show();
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

    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private int initialWeeks;
    private int currentWeek;

    /**
     * Runs at instantiation, before onCreate, so the adapter that onCreate builds already sees the
     * computed base month and week.
     */
    public BloodOxygen() {
        Date d = new Date();
        // The pattern has no padding; splitting the text on the dash yields year, month and day,
        // which parseInt reads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        dateString = sdf.format(d);
        year = Integer.parseInt(dateString.split("-")[0]);
        month = Integer.parseInt(dateString.split("-")[1]);
        day = Integer.parseInt(dateString.split("-")[2]);
        // The base fields are the navigation cursor that adjustWeek and the week methods move,
        // while year, month and day stay at today.
        baseYear = year;
        baseMonth = month;
        baseDay = day;
        calendarHelper = new CalendarHelper();
        // initMonth must run first, because countWeeks and the week-row arithmetic below read the
        // daysInMonth and startWeekday values it sets.
        initMonth(year, month);
        initialWeeks = countWeeks();
        monthWeeks = initialWeeks;
        // Finds which week row of the current month holds today. A startWeekday of 7 (no leading
        // cells) uses (day - 1) / 7 + 1. Otherwise the first row holds 7 - startWeekday days.
        // Example: startWeekday = 3, day = 10 → 10 - 4 = 6, 6 % 7 != 0 → 6 / 7 + 2 = 2.
        if (startWeekday == 7) {
            weekIndex = (day - 1) / 7 + 1;
        } else {
            if (day > (7 - startWeekday)) {
                int remainder = (day - (7 - startWeekday)) % 7;
                if (remainder == 0) {
                    weekIndex = ((day - (7 - startWeekday)) / 7) + 1;
                } else {
                    weekIndex = ((day - (7 - startWeekday)) / 7) + 2;
                }
            } else {
                weekIndex = 1;
            }
        }
        currentWeek = weekIndex;
        // If today sits in a last row that is not full, adjustWeek moves the cursor to week 1 of
        // the next month, so that row is shown as the next month's first week.
        adjustWeek();
    }

    /**
     * Sets touch flags only; data and axes are applied per reply in renderChart. Scaling is off,
     * so dragging is how the user moves along the x axis once more than 10 points are loaded.
     */
    private void setupChart() {

        // enable touch gestures
        chart.setTouchEnabled(true);

        // 禁止缩放
        chart.setScaleEnabled(false);

        // enable dragging
        chart.setDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        chart.setDrawBorders(false);

    }

    /**
     * 填充Chart并显示
     */
    private void renderChart(final List<TemperatureRecord> mDataList, final List<String> timeList) {

        // x is the 1-based order assigned in onResponse and y is the reading; the axis label
        // formatter below relies on x matching the 1-based position in timeList.
        List<Entry> values = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            values.add(new Entry(mDataList.get(i).getIndex(), mDataList.get(i).getValue()));
        }

        // With no records a single point at (-1, -1) is added, which lies outside both axis ranges
        // set below, so no point shows inside the plot area.
        if (mDataList.size() == 0) {
            values.add(new Entry(-1, -1));
        }
        LineDataSet set1;
        set1 = new LineDataSet(values, "");
        set1.setColor(Color.parseColor("#4DBA70"));
        set1.setLineWidth(2);
        set1.setDrawCircles(true);
        set1.setMode(LineDataSet.Mode.LINEAR);

        ChartData<ILineDataSet> data = new LineData(set1);
        data.setDrawValues(true);
        data.setValueTextSize(12f);
        // Prints the raw float, so a reading of 97 shows as 97.0.
        data.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler handler) {
                return value + "";
            }
        });

        XAxis xAxis = chart.getXAxis();//获取x轴标签
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);//设置labels的最小显示间隔数，防止折线图标签重叠
        // The axis runs from 0 to size + 1, leaving an empty slot on each side of points 1..n; for
        // example, 3 times give an axis from 0 to 4 with up to 4 labels.
        xAxis.setLabelCount(timeList.size() + 1, false);//设置labels的显示数量
        xAxis.setAxisMaximum(timeList.size() + 1);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(0f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole values 1..n get a label: value 2 returns timeList.get(1), while 0, n
                // + 1 and fractional values return an empty string.
                for (int i = 1; i < timeList.size()+1; i++) {
                    if (i == value) {
                        return timeList.get(i - 1);
                    }
                }
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        //左边y轴，线条，样式，等设置
        //左边y轴上显示的labels的设置
        YAxis axisLeft = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        axisLeft.setLabelCount(5, false);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setSpaceTop(10f);
        // The range is fixed at 0 to 100 in steps of 25, and the formatter prints only those five
        // values and blanks any other tick.
        axisLeft.setGranularity(25);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(100);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == 0)
                    return "0";
                else if (value == 25)
                    return "25";
                else if (value == 50)
                    return "50";
                else if (value == 75)
                    return "75";
                else if (value == 100)
                    return "100";
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        chart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setEnabled(false);
        chart.setDescription(description);

        chart.setData(data);
        chart.invalidate(); // refresh

        chart.animateX(500);

        // Runs after setData. With 10 or more points the view shows a window 10 x units wide; for
        // example, 24 readings show about 10 at a time and the rest are reached by dragging.
        if (timeList.size() >= 10) {
            chart.setVisibleXRangeMaximum(10);
            chart.setVisibleXRange(10, 10);
        }
    }

    /**
     * Requests device settings as request type 100, whose branch in onResponse reads only
     * hrtstart.
     */
    private void requestDeviceInfo() {
        ApiRequest apiRequest = new ApiRequest(this, 100, (String) getResources().getText(R.string.progress_tips5), "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppPrefs.getInstance(BloodOxygen.this).getDeviceId());
        apiRequest.setResponseListener(this);
        apiRequest.execute(params);
    }

    /**
     * 更新头部
     */
    private void updateHeader() {
        // Reads dayLabels and selectedIndex, so callers refresh both from the current adapter
        // before calling it.
        viewMode = "WEEK";

        // The day label is parsed back to an int for padding, so month 3 with label 5 shows as
        // year/03/05.
        selectedDateText.setText(calendarAdapter.getYear(selectedIndex) + "/" + twoDigits(calendarAdapter.getMonth(selectedIndex)) + "/" + twoDigits(Integer.valueOf(dayLabels[selectedIndex])));
        // Uses cell 3, the middle of the seven columns, so a week that spans two months is
        // labelled with the month of its middle day.
        dateText.setText(calendarAdapter.getYear(3) + "/" + twoDigits(calendarAdapter.getMonth(3)));
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 becomes 07, and 12 stays 12.
     */
    private String twoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Builds a fresh grid on each call, because the week methods add the new grid next to the old
     * one before removing the old one.
     */
    private void initGrid() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Touches on the grid go to gestureDetector so that swipes over the days flip weeks; its
        // onDown returns false, so the grid still handles taps and item clicks.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedDay = dayLabels[position];
                Log.i(TAG, "day:" + selectedDay);
                selectedIndex = position;
                calendarAdapter.setSelectedPosition(position);
                calendarAdapter.notifyDataSetChanged();
                viewMode = "DAY";
                selectedDateText.setText(calendarAdapter.getYear(selectedIndex) + "/" + twoDigits(calendarAdapter.getMonth(selectedIndex)) + "/" + twoDigits(Integer.valueOf(dayLabels[selectedIndex])));
                // The request date uses unpadded month and day, unlike the header; for example,
                // month 3 and day 5 are sent as year/3/5.
                String d = calendarAdapter.getYear(selectedIndex) + "/" + calendarAdapter.getMonth(selectedIndex) + "/" + dayLabels[selectedIndex];
                requestOxygenData(d);
            }
        });

        gridView.setLayoutParams(lp);
    }

    /**
     * Covers the whole given day, from 00:00:00 to 23:59:59, and is tagged as request type 0 for
     * the chart branch of onResponse.
     */
    private void requestOxygenData(String data) {
        ApiRequest apiRequest = new ApiRequest(this, 0, true, "GetXueyang");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppPrefs.getInstance(BloodOxygen.this).getDeviceId());
        params.put("StartTime", data.toString() + " 00:00:00");
        params.put("EndTime", data.toString() + " 23:59:59");
        params.put("TimeZones", AppPrefs.getInstance(BloodOxygen.this).getTimeZone());
        apiRequest.setResponseListener(this);
        apiRequest.execute(params);
    }

    /**
     * Mirror of showNextWeek with left-hand animations.
     */
    private void showPreviousWeek(int layoutId) {
        initGrid();
        currentWeek--;
        // adjustWeek must run before the adapter is built, because it may roll baseMonth and
        // baseYear and reset currentWeek. For example, going back from week 1 gives 0, which moves
        // the cursor to a row of the previous month.
        adjustWeek();
        calendarAdapter = new CalendarAdapter(this, getResources(), baseYear, baseMonth, currentWeek, initialWeeks, selectedIndex, currentWeek == 1);
        // dayLabels must come from the new adapter before updateHeader and the request below index
        // into it.
        dayLabels = calendarAdapter.getDayNumbers();
        gridView.setAdapter(calendarAdapter);
        // With layoutId 0 the new grid sits at index 1; showPrevious wraps from index 0 to the
        // last child, which is the new grid, and removing index 0 then drops the old one.
        flipper.addView(gridView, layoutId + 1);
        calendarAdapter.setSelectedPosition(selectedIndex);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
        updateHeader();
        String d = calendarAdapter.getYear(selectedIndex) + "/" + calendarAdapter.getMonth(selectedIndex) + "/" + dayLabels[selectedIndex];
        requestOxygenData(d);
    }

    /**
     * adjustWeek rolls the cursor to the next month once currentWeek passes the last row, or when
     * it reaches a last row that the next month also shares.
     */
    private void showNextWeek(int layoutId) {
        initGrid();
        currentWeek++;
        adjustWeek();
        calendarAdapter = new CalendarAdapter(this, getResources(), baseYear, baseMonth, currentWeek, initialWeeks, selectedIndex, currentWeek == 1);
        dayLabels = calendarAdapter.getDayNumbers();
        gridView.setAdapter(calendarAdapter);
        flipper.addView(gridView, layoutId + 1);
        calendarAdapter.setSelectedPosition(selectedIndex);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
        // showNext moves from index 0 to index 1, the new grid; the old grid at 0 is then removed,
        // leaving a single child.
        flipper.showNext();
        flipper.removeViewAt(0);
        updateHeader();
        String d = calendarAdapter.getYear(selectedIndex) + "/" + calendarAdapter.getMonth(selectedIndex) + "/" + dayLabels[selectedIndex];
        requestOxygenData(d);
    }

    /**
     * Stores the row count in weekResult as well as returning it, and reads today's month as set
     * by initMonth.
     */
    public int countWeeks() {
        int weekday = startWeekday;
        if (weekday == 7) {
            weekday = 0;
        }
        // daysInMonth holds the day count set by initMonth, and a startWeekday of 7 counts as 0.
        // Rows = ceil((days + weekday) / 7). Example: 31 days, weekday 3 → 34 → 4 full rows + 1 =
        // 5.
        if ((daysInMonth + weekday) % 7 == 0) {
            weekResult = (daysInMonth + weekday) / 7;
        } else {
            weekResult = (daysInMonth + weekday) / 7 + 1;
        }
        return weekResult;
    }

    /**
     * Applies the same rule as countWeeks to any month and is used by adjustWeek whenever the
     * cursor changes month; it also overwrites weekResult.
     */
    public int countWeeksIn(int year, int month) {
        // getWeekdayOfMonth returns the weekday of the 1st, not a day count. Example: 28 days
        // with weekday 7 → 28 + 0 = 28 → exactly 4 rows; 30 days with weekday 2 → 32 → 5 rows.
        int startDay = getWeekdayOfMonth(year, month);
        int startWeekDay = startDay == 7 ? 0 : startDay;
        int total = calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(year), month) + startWeekDay;

        if (total % 7 == 0) {
            weekResult = total / 7;
        } else {
            weekResult = total / 7 + 1;
        }
        return weekResult;
    }

    @Override
    public void onResponse(String method, int requestType, String result) {
        try {
            // Type 0 carries the readings for one day.
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(result);
                int state = jsonObject.getInt("state");
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("arr");
                    int len = jsonArray.length();
                    if (len == 0) {
                        chart.clear();
                        chart.setNoDataText(getResources().getString(R.string.no_data_tips));
                    } else {
                        // dataList is reused for every day, so it is emptied before the new points
                        // are added. A missing or empty time becomes "", and a missing or empty
                        // xueyang plots as 0.
                        dataList.clear();
                        // order gives x positions 1, 2, 3 and so on in reply order, which match
                        // the 1-based index the x-axis formatter uses for timeList.
                        float order = 1;
                        List<String> timeList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);

                            String time = "";
                            if (dataObject.has("time") && !TextUtils.isEmpty(dataObject.getString("time"))) {
                                time = dataObject.getString("time");
                            }

                            String xueyang = "0";
                            if (dataObject.has("xueyang") && !TextUtils.isEmpty(dataObject.getString("xueyang"))) {
                                xueyang = dataObject.getString("xueyang");
                            }

                            timeList.add(time);
                            TemperatureRecord tempData = new TemperatureRecord();
                            tempData.setIndex(order++);
                            tempData.setValue(Float.parseFloat(xueyang));

                            dataList.add(tempData);
                        }
                        renderChart(dataList, timeList);
                    }
                } else if (state == 2002) {
                    chart.clear();
                    chart.setNoDataText(getResources().getString(R.string.no_data_tips));
                }
            } else if (requestType == 1) {
                if (result.equals("-1")) {
                    Toast.makeText(BloodOxygen.this, R.string.msg_1, Toast.LENGTH_LONG).show();
                } else if (result.equals("-2")) {
                    Toast.makeText(BloodOxygen.this, R.string.msg_2, Toast.LENGTH_LONG).show();
                } else if (result.equals("-3")) {
                    Toast.makeText(BloodOxygen.this, R.string.msg_3, Toast.LENGTH_LONG).show();
                } else if (result.equals("-4")) {
                    Toast.makeText(BloodOxygen.this, R.string.msg_4, Toast.LENGTH_LONG).show();
                } else if (result.equals("-5")) {
                    Toast.makeText(BloodOxygen.this, R.string.msg_5, Toast.LENGTH_LONG).show();
                } else {
                    showProgressHandler.sendEmptyMessage(0);
                    // Any older timer is cancelled first, so only one timeout is pending, and it
                    // belongs to the latest command.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread; the Toast is shown on
                            // the main thread, and skipped when the progress dialog is already
                            // gone, i.e. when the result arrived first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        Toast.makeText(BloodOxygen.this, R.string.progress_tips3, Toast.LENGTH_LONG).show();
                                        dismissProgressHandler.sendEmptyMessage(0);
                                    }
                                    timeoutTimer = null;
                                }
                            });
                        }
                    }, 50000);
                    // Polling starts with the count at 1 and an immediate GetResponse; the type-2
                    // replies continue the loop.
                    retryCount = 1;
                    commandId = Integer.parseInt(result);
                    requestHandler.sendEmptyMessage(0);
                }
            } else if (requestType == 2) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int state1 = resultObject.getInt("state");
                    if (state1 == 0) {
                        int status = resultObject.getInt("isResponse");
                        // isResponse 0 means the device has not answered yet. From count 1, polls
                        // follow at 5-second gaps until the third unanswered reply, when
                        // resultHandler gets 0 and shows the failure message: three polls in all,
                        // the last at least 10 seconds after the first.
                        if (status == 0) {
                            if (retryCount < 3) {
                                retryCount++;
                                requestHandler.sendEmptyMessageDelayed(0, 5000);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        } else {
                            resultHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // State 2002 ends the command with the device_offline message, and any
                        // other non-zero state uses network_error; both paths stop the timer and
                        // close the dialog.
                        if (state1 == 2002) {
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(0);
                            Toast.makeText(BloodOxygen.this, R.string.device_offline, Toast.LENGTH_LONG).show();
                        } else {
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(0);
                            Toast.makeText(BloodOxygen.this, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType == 100) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("state") == 0) {
                        if (object.has("hrtstart") && !TextUtils.isEmpty(object.getString("hrtstart"))) {
                            startHour = Integer.parseInt(object.getString("hrtstart"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
            return;
        } else if (id == R.id.leftright) {
            showPreviousWeek(selectedPosition);
            return;
        } else if (id == R.id.rightright) {
            showNextWeek(selectedPosition);
            return;
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must come before the findViewById calls below.
        setContentView(R.layout.temperature_chart_layout);

        Application app = (Application) getApplication();
        if (AppPrefs.getInstance(BloodOxygen.this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    JSONObject object = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(BloodOxygen.this).getDeviceId() == object.getInt("id")) {
                        int type = object.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            int type = AppPrefs.getInstance(BloodOxygen.this).getDeviceModel();
        }

        // Created before any request is sent, so the readings branch can clear and refill it.
        dataList = new ArrayList<>();

        findViewById(R.id.back).setOnClickListener(this);

        chart = (LineChart) findViewById(R.id.chart);

        dateText = (TextView) findViewById(R.id.date);

        selectedDateText = (TextView) findViewById(R.id.selected_date);

        // Must exist before the grid is touched, because both initGrid's listener and onTouchEvent
        // call it.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            public boolean onDown(MotionEvent event) {
                return false;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A horizontal swipe longer than 80 pixels changes the week: a finger moving left
                // shows the next week and moving right the previous one. For example, a swipe from
                // x 300 to x 200 gives 100, which is more than 80, so the next week is shown.
                if (e1.getX() - e2.getX() > 80) {
                    showNextWeek(selectedPosition);
                    return true;
                } else if (e1.getX() - e2.getX() < -80) {
                    showPreviousWeek(selectedPosition);
                    return true;
                }

                return false;
            }

            public void onLongPress(MotionEvent e) {

            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });

        findViewById(R.id.leftright).setOnClickListener(this);
        findViewById(R.id.rightright).setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Built with selectedIndex still 0; today's cell is looked up afterwards and used for the
        // header and for later week changes.
        calendarAdapter = new CalendarAdapter(this, getResources(), baseYear, baseMonth, currentWeek, initialWeeks, selectedIndex, currentWeek == 1);
        initGrid();
        dayLabels = calendarAdapter.getDayNumbers();
        gridView.setAdapter(calendarAdapter);
        // Today's cell becomes the selection so that updateHeader shows today.
        selectedIndex = calendarAdapter.getTodayPosition();
        gridView.setSelection(selectedIndex);
        // The first grid goes in at index 0; the week methods then add at index 1 and remove index
        // 0.
        flipper.addView(gridView, 0);

        updateHeader();

        Date d = new Date();
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd");
        requestDeviceInfo();
        // Today's readings are requested with the zero-padded yyyy/MM/dd form, while grid taps and
        // week changes send unpadded month and day.
        requestOxygenData(dFormat.format(d));
        setupChart();
        chart.setNoDataText(getResources().getString(R.string.no_data_tips));
    }

    protected void onPause() {
        super.onPause();
        sActive = 0;
    }

    /**
     * Only the constructor calls this, for today's month; other months go through countWeeksIn.
     */
    public void initMonth(int mYear, int mMonth) {
        // daysInMonth gets the number of days in the month; startWeekday gets the value from
        // getWeekdayOfMonth.
        leapYear = calendarHelper.isLeapYear(mYear);
        daysInMonth = calendarHelper.getDaysOfMonth(leapYear, mMonth);
        startWeekday = calendarHelper.getWeekdayOfMonth(mYear, mMonth);
    }

    //  Adjust the week for next or previous click
    public void adjustWeek() {
        // Keeps currentWeek within 1..initialWeeks of the base month. Past the last row, the
        // cursor rolls to week 1 of the next month, with December wrapping to January of the next
        // year.
        if (currentWeek > initialWeeks) {
            if (baseMonth + 1 <= 12) {
                baseMonth += 1;
            } else {
                baseMonth = 1;
                baseYear += 1;
            }

            currentWeek = 1;
            initialWeeks = countWeeksIn(baseYear, baseMonth);
        } else if (currentWeek == initialWeeks) {
            int offset = getLastDayWeekday(baseYear, baseMonth);
            if (offset == 6) {

            } else {
                if (baseMonth + 1 <= 12) {
                    baseMonth += 1;
                } else {
                    baseMonth = 1;
                    baseYear += 1;
                }

                currentWeek = 1;
                initialWeeks = countWeeksIn(baseYear, baseMonth);
            }
        } else if (currentWeek < 1) {

            if (baseMonth - 1 >= 1) {
                baseMonth -= 1;
            } else {
                baseMonth = 12;
                baseYear -= 1;
            }
            initialWeeks = countWeeksIn(baseYear, baseMonth);
            // Going back lands on the last row of the previous month when its last day closes
            // the row, else on the row before it, which was shown as week 1 of the month after.
            currentWeek = getLastDayWeekday(baseYear, baseMonth) == 6 ? initialWeeks : initialWeeks - 1;
        }
    }

    public int getWeekdayOfMonth(int year, int month) {
        return calendarHelper.getWeekdayOfMonth(year, month);
    }

    /**
     * Touches that no child view consumes reach the activity and go to the same detector, so
     * swipes there also change the week.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public int getLastDayWeekday(int year, int month) {
        // Passes the month's last day, as given by getDaysOfMonth for that year.
        return calendarHelper.getWeekdayOfDay(year, month, calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(year), month));
    }
}
