/*
 * Shows a device's body temperatures for one chosen day as a line chart, above a one-week calendar
 * strip that pages forward and back by arrow buttons or horizontal flings. The constructor works
 * out today's year, month and week row. onCreate builds the first week grid in a ViewFlipper and
 * asks for today's readings. Each page turn or day tap calls requestTemperatures, whose reply
 * reaches onResponse with sender 0 and feeds renderChart. onResponse also runs a command wait: a
 * numeric sender-1 result starts a spinner, a 50-second timeout and a chain of GetResponse polls
 * (sender 2), which the Handlers close through resultHandler. The shared week state (showYear,
 * showMonth, shownWeek, maxWeeksInMonth, day, dayNumber and calendarAdapter) must be updated in
 * the order the paging methods use.
 */
package com.fw.gps.rfhz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calendar.CalendarAdapter;
import calendar.CalendarHelper;

import model.TemperatureRecord;

/**
 * Every ApiRequest made here reports back to onResponse, and the sender code given when the
 * request is built picks the branch there: 0 for readings, 2 for polls and 100 for device
 * settings; a sender-1 result is handled as a command id or an error code.
 */
public class MeasuingBodyTemperature extends FragmentActivity implements ApiRequest.ResponseListener, View.OnClickListener {
    private LineChart chart;

    Switch temperatureSwitch;
    /**
     * Holds the visible week grid; while a page turn runs it briefly holds two grids, the old one
     * at index 0 and the new one at index 1.
     */
    private ViewFlipper flipper = null;
    private GridView gridView = null;

    /**
     * Reused across replies: it is cleared and refilled for each non-empty reading list before
     * being passed to renderChart.
     */
    private List<TemperatureRecord> points;

    String lastDate = null;

    /**
     * Spinner for a command wait; a non-null value means the wait is still open, which the timeout
     * task checks before it shows its toast.
     */
    private ProgressDialog dialog;

    /**
     * Number of GetResponse polls sent for the current command; set to 1 with the first poll, and
     * the chain stops after the third poll that gets no answer.
     */
    private int retryCount;

    /**
     * Holds the 50-second no-answer timeout; cancelled when a result or error ends the wait, and
     * set to null by its own task when it fires.
     */
    Timer timer;
    /**
     * Set to WEEK when the shown week changes and to DAY when a single day is tapped.
     */
    private  String dateFlag;
    /**
     * Id parsed from a numeric sender-1 result; each GetResponse poll sends it as CommandID.
     */
    private int commandId;

    private static String TAG = "ZzL";

    private GestureDetector gestureDetector = null;

    /**
     * Today's date, fixed in the constructor; the show fields below start from these values and
     * then follow paging.
     */
    private int currYear = 0;
    private int currMonth = 0;
    private int currDay = 0;
    /**
     * Row count of today's month; maxWeeksInMonth starts at the same value but then follows
     * whatever month is shown.
     */
    private int weeksInMonth = 0;
    private int maxWeeksInMonth = 0;
    /**
     * Starts as today in yyyy-M-d form, then holds the date last passed to requestTemperatures,
     * which the unit switch asks for again.
     */
    private String date = "";
    private int daysInMonth = 0;
    /**
     * Weekday of the 1st from CalendarHelper; the week-row arithmetic counts a value of 7 as zero
     * leading days.
     */
    private int firstWeekday = 0;
    private int weekCount = 0;
    /**
     * Supplies the leap-year flag, month lengths and weekdays that all of the calendar arithmetic
     * here relies on.
     */
    private CalendarHelper calendar = null;
    private boolean leapYear = false;
    /**
     * Grid position of the selected day and index into dayNumber; it is kept across page turns, so
     * the same column stays selected in the new week.
     */
    private int day = 0;
    /**
     * Day-of-month labels of the shown week from the adapter; the date label parses them with
     * Integer.parseInt, so they must be numeric.
     */
    private String[] dayNumber = new String[7];
    private int flipperIndex = 0;
    /**
     * Today's week row within its month, computed once in the constructor.
     */
    private int current;
    private int shownWeek = 0;
    /**
     * Year and month of the shown week row; calculateDateByOrientation rolls them across month and
     * year ends.
     */
    private int showYear;
    private int showMonth;
    private int showDay;
    private CalendarAdapter calendarAdapter;
    /**
     * Filled from hrtstart in the sender-100 reply when that field is present and non-empty.
     */
    private int heartrateStart;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
    private TextView dateTextView;
    private TextView weekTextView;

    /**
     * Static, so one value is shared by every instance of this activity; onPause resets it to 0.
     */
    private static int activeFlag = 0;
    /**
     * Handlers built with the no-argument constructor bind to the thread that creates the
     * activity, so their messages run on the main thread and may touch views. This one builds a
     * new spinner for each message and stores it in dialog, where dialogFinishedHandler and the
     * timeout task look for it.
     */
    private Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                super.handleMessage(msg);
                dialog = new ProgressDialog(MeasuingBodyTemperature.this);
                dialog.setMessage(getResources().getString(R.string.progress_tips1));
                // 设置不能按返回键、虚拟物理键取消对话框
                dialog.setCancelable(false);
                //设置进度条电影风格，0为圆形，1为水平
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler dialogFinishedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                super.handleMessage(msg);
                // The null check makes repeated dismiss messages harmless, since resultHandler,
                // the timeout task and the error branches can each send one.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each message sends one GetResponse request for the current commandId; the sender-2 branch of
     * onResponse decides whether another poll is posted.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Sender 2 routes the reply to the polling branch of onResponse.
                ApiRequest r = new ApiRequest(MeasuingBodyTemperature.this, 2, false, "GetResponse");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppPrefs.getInstance(MeasuingBodyTemperature.this).getTimeZone());
                r.setResponseListener(MeasuingBodyTemperature.this);
                r.execute(params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * what = 1 means the device answered, and any other value means no answer. Both paths close
     * the spinner and cancel the timeout, so the timer cannot later show a second no-answer toast.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                super.handleMessage(msg);
                dialogFinishedHandler.sendEmptyMessage(0);
                if (msg.what == 1) {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_device_answered, Toast.LENGTH_LONG).show();
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    // After an answer the device settings are fetched again, which refreshes
                    // heartrateStart through the sender-100 branch.
                    requestDeviceInfo();

                } else {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs before onCreate, so it touches no views; it only prepares the date and week state that
     * the first adapter in onCreate reads.
     */
    public MeasuingBodyTemperature() {
        super();

        Date dt = new Date();
        // Splitting the yyyy-M-d text on '-' gives year, month and day as plain integers without
        // zero padding.
        date = new SimpleDateFormat("yyyy-M-d").format(dt);
        currYear = Integer.parseInt(date.split("-")[0]);
        currMonth = Integer.parseInt(date.split("-")[1]);
        currDay = Integer.parseInt(date.split("-")[2]);
        showYear = currYear;
        showMonth = currMonth;
        showDay = currDay;

        calendar = new CalendarHelper();
        // Must run before computeWeekCount, which reads the daysInMonth and firstWeekday values it
        // sets.
        initMonth(currYear, currMonth);
        // Both fields start at today's month row count; only maxWeeksInMonth changes later, as
        // paging moves into other months.
        maxWeeksInMonth =
                weeksInMonth = computeWeekCount();


        // Finds today's week row. Week 1 holds the first 7 - firstWeekday days; later rows hold 7 each.
        // With firstWeekday = 3 and currDay = 10: (10 - 4) % 7 = 6, so current = 6 / 7 + 2 = 2. With
        // currDay = 11: (11 - 4) = 7 divides evenly, so current = 7 / 7 + 1 = 2.
        if (firstWeekday == 7) {
            // When the 1st has weekday 7, no leading days are counted, so row = (currDay - 1) / 7
            // + 1; day 8 gives 7 / 7 + 1 = 2.
            current = (currDay - 1) / 7 + 1;

        } else {
            if (currDay <= 7 - firstWeekday) {
                current = 1;
            } else if ((currDay - (7 - firstWeekday)) % 7 == 0) {
                current = (currDay - (7 - firstWeekday)) / 7 + 1;
            } else {
                current = (currDay - (7 - firstWeekday)) / 7 + 2;
            }
        }

        // shownWeek is the row currently shown; paging moves it and calculateDateByOrientation keeps
        // it within the shown month.
        shownWeek = current;

        // If today falls in the last row, this call can already move showMonth forward and set
        // shownWeek to 1, so the first grid shows row 1 of the next month.
        calculateDateByOrientation();
    }

    /**
     * 滑动到下一周
     *
     * @param pos
     */
    private void showNextWeek(int pos) {
        // Order matters: a fresh grid is built, the week moves (possibly rolling the month), then
        // the adapter is rebuilt from the updated showYear, showMonth and shownWeek.
        createGridView();
        shownWeek += 1;
        calculateDateByOrientation();
        // Passing day keeps the same column selected in the new week; the boolean argument is true
        // only for the month's first row.
        calendarAdapter = new CalendarAdapter(this, getResources(), showYear, showMonth, shownWeek, maxWeeksInMonth, day, shownWeek == 1);
        dayNumber = calendarAdapter.getDayLabels();
        gridView.setAdapter(calendarAdapter);
        // flipperIndex stays 0 in this class, so the new grid goes in at index 1 behind the visible one.
        flipper.addView(gridView, pos + 1);

        calendarAdapter.setSelected(day);

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
        // showNext moves to the new grid at index 1; removing index 0 then leaves it as the only
        // child, so the next page turn again inserts at pos + 1 = 1.
        flipper.showNext();
        flipper.removeViewAt(0);
        addDateAtList();
        // Loads readings for the selected column's date in the new week, written year/month/day
        // without zero padding.
        requestTemperatures(calendarAdapter.getYear(day) + "/" + calendarAdapter.getMonth(day) + "/" + dayNumber[day]);
    }

    /**
     * 设置chart样式
     */
    private void setupChart() {
        // Dragging stays on while scaling is off, so when renderChart limits the view to 10 points
        // the other readings are reached by panning.
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);


    }

    /**
     * Expects 1-based indices that match pointsLabel, as onResponse assigns them: the point with
     * index i sits at x = i and is labelled with pointsLabel.get(i - 1).
     */
    private void renderChart(List<TemperatureRecord> points, final List<String> pointsLabel) {

        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            entries.add(new Entry(points.get(i).getIndex(), points.get(i).getValue()));
        }

        // An empty list gets a placeholder entry at (-1, -1), which lies outside the x range that
        // starts at 0 and outside both y ranges, so the data set exists but shows no point.
        if (points.size() == 0) {
            entries.add(new Entry(-1, -1));
        }


        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(Color.parseColor("#4DBA70"));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(true);
        dataSet.setMode(LineDataSet.Mode.LINEAR);


        LineData data = new LineData(dataSet);
        data.setDrawValues(true);
        data.setValueTextSize(12f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                            ViewPortHandler viewPortHandler) {
                // Labels each point with the float's string form, so 36.5 shows as 36.5 and a
                // whole 37 shows as 37.0.
                return value + "";
            }
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // For n labels the x axis runs from 0 to n + 1, leaving one empty step on each side of
        // points 1..n; with 3 readings it spans 0 to 4.
        xAxis.setLabelCount(pointsLabel.size() + 1, false);
        xAxis.setAxisMaximum(pointsLabel.size() + 1);
        xAxis.setAxisMinimum(0);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(0);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole positions 1..n get a label, and 0, n + 1 and fractional values return
                // an empty string; position 2 returns pointsLabel.get(1).
                for (int i = 1; i < pointsLabel.size() + 1; i++) {
                    if (i == value) {
                        return pointsLabel.get(i - 1);
                    }
                }
                return "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Six labels over the 50-degree span give 10-degree steps, which the exact-value
        // formatters below expect; the bottom tick is left blank.
        leftAxis.setLabelCount(6, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(10f);

        // The y range follows the unit switch, 60 to 110 for Fahrenheit and 0 to 50 for Celsius.
        // onResponse converts readings by the same switch state, so the two must agree.
        if (temperatureSwitch.isChecked()) {
            leftAxis.setAxisMinimum(60f);
            leftAxis.setAxisMaximum(110f);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public int getDecimalDigits() {
                    return 0;
                }

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == 60f) {
                        return "";
                    } else if (value == 70f) {
                        return "70°";
                    } else if (value == 80f) {
                        return "80°";
                    } else if (value == 90f) {
                        return "90°";
                    } else if (value == 100f) {
                        return "100°";
                    } else if (value == 110f) {
                        return "110°";
                    }
                    return "";
                }
            });
        } else {
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(50f);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public int getDecimalDigits() {
                    return 0;
                }

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == 0f) {
                        return "";
                    } else if (value == 10f) {
                        return "10°";
                    } else if (value == 20f) {
                        return "20°";
                    } else if (value == 30f) {
                        return "30°";
                    } else if (value == 40f) {
                        return "40°";
                    } else if (value == 50f) {
                        return "50°";
                    }
                    return "";
                }
            });
        }


        chart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setEnabled(false);
        chart.setDescription(description);
        // setData comes before invalidate so the new set is drawn, and animateX then draws it from
        // left to right over 500 ms.
        chart.setData(data);
        chart.invalidate();
        chart.animateX(500);

        // With 10 or more labels the view is held at 10 x units, so 24 readings show about the
        // first 10 and the rest are reached by dragging.
        if (pointsLabel.size() >= 10) {
            chart.setVisibleXRangeMaximum(10);
            chart.setVisibleXRange(10f, 10f);
        }

    }

    /**
     * Stores requestedDate in date so the unit switch can repeat the same day, then asks
     * GetTemperature for that whole day; the reply comes back to onResponse with sender 0.
     */
    private void requestTemperatures(String requestedDate) {
        date = requestedDate;
        ApiRequest r = new ApiRequest(this, 0, true, "GetTemperature");
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("StartTime", requestedDate + " 00:00:00");
        params.put("EndTime", requestedDate + " 23:59:59");
        params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
        r.setResponseListener(this);
        r.execute(params);
    }

    /**
     * 显示
     * @param pos
     */

    private void showPreviousWeek(int pos) {
        createGridView();
        // Stepping below row 1 makes calculateDateByOrientation move to the previous month and
        // pick its last or second-to-last row.
        shownWeek -= 1;
        calculateDateByOrientation();

        calendarAdapter = new CalendarAdapter(this, getResources(), showYear, showMonth, shownWeek, maxWeeksInMonth, day, shownWeek == 1);
        dayNumber = calendarAdapter.getDayLabels();
        gridView.setAdapter(calendarAdapter);
        flipper.addView(gridView, pos + 1);

        calendarAdapter.setSelected(day);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
        // Only two children exist, so showPrevious wraps from index 0 to the new grid at index 1;
        // the old grid is left at index 0 and removed.
        flipper.showPrevious();
        flipper.removeViewAt(0);
        addDateAtList();
        requestTemperatures(calendarAdapter.getYear(day) + "/" + calendarAdapter.getMonth(day) + "/" + dayNumber[day]);
    }

    private void requestDeviceInfo() {
        // Sender 100 routes the reply to the branch of onResponse that reads hrtstart.
        ApiRequest request = new ApiRequest(this, 100, (String) this.getResources().getText(R.string.please_wait), "GetDeviceSetInfo");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * 计算周数
     *
     * @return
     */
    public int computeWeekCount() {
        // Row count = ceil((daysInMonth + firstWeekday) / 7), with firstWeekday 7 counted as 0. For 3 and
        // 30: 33 / 7 = 4, remainder 5, so 5 rows. Also stores the result in weekCount.
        int days = firstWeekday;
        if (days == 7) {
            days = 0;
        }

        if ((daysInMonth + days) % 7 == 0) {
            return weekCount = (daysInMonth + days) / 7;
        } else {
            return weekCount = (daysInMonth + days) / 7 + 1;
        }
    }

    /**
     * 增加日期
     */
    private void addDateAtList() {

        dateFlag = "WEEK";

        // Shows the selected day padded to yyyy/MM/dd; dayNumber[day] has to parse as an integer.
        dateTextView.setText(calendarAdapter.getYear(day) + "/" + formatTwoDigits(calendarAdapter.getMonth(day)) + "/" + formatTwoDigits(Integer.parseInt(dayNumber[day])));
        // Takes year and month from position 3, the middle of the seven columns, so a week that
        // spans two months is labelled by its middle cell.
        weekTextView.setText(calendarAdapter.getYear(3) + "/" + formatTwoDigits(calendarAdapter.getMonth(3)));
    }

    // pads a number below 10 with a leading zero
    private String formatTwoDigits(int value) {
        // Only values below 10 are padded: 5 gives 05 and 12 stays 12.
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * 创建GridView
     */
    private void createGridView() {
        LinearLayout.LayoutParams gvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A new GridView is made for each call, because the old grid stays in the flipper while
        // the page animation runs.
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid go to the shared gesture detector so a fling over the days
                // turns the page; a false return lets the grid handle the touch itself, so taps
                // still select days.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Reads the calendarAdapter field at tap time, so it always uses the adapter of the week now shown.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "day:" + dayNumber[position]);
                // Updating day here means later page turns keep this column selected.
                day = position;
                calendarAdapter.setSelected(position);
                calendarAdapter.notifyDataSetChanged();
                dateFlag = "DAY";
                dateTextView.setText(calendarAdapter.getYear(day) + "/" + formatTwoDigits(calendarAdapter.getMonth(day)) + "/" + formatTwoDigits(Integer.parseInt(dayNumber[day])));
                // This local variable shadows the date field; requestTemperatures then stores the
                // value in the field.
                String date = calendarAdapter.getYear(day) + "/" + calendarAdapter.getMonth(day) + "/" + dayNumber[day];
                requestTemperatures(date);

            }
        });
        gridView.setLayoutParams(gvParams);
    }

    /**
     * Sets the leap-year flag, daysInMonth and firstWeekday that computeWeekCount reads; call it
     * before that method.
     */
    public void initMonth(int year, int month) {
        leapYear = calendar.isLeapYear(year);            //检查是否为闰年
        daysInMonth = calendar.getDaysOfMonth(leapYear, month);
        firstWeekday = calendar.getWeekdayOfMonth(year, month);
    }

    /**
     * 移动一周的计算方法
     */
    public void calculateDateByOrientation() {
        // Paging past the last row goes to row 1 of the next month, wrapping month 12 to 1 and
        // moving the year forward.
        if (shownWeek > maxWeeksInMonth) {
            if ((showMonth + 1) <= 12) {
                showMonth++;
            } else {
                showMonth = 1;
                showYear++;
            }
            shownWeek = 1;
            // Recomputed for the new month so later comparisons use its own row count.
            maxWeeksInMonth = weeksInMonth(showYear, showMonth);
        } else if (shownWeek == maxWeeksInMonth) {
            // Landing on the last row also rolls forward to row 1 of the next month unless
            // getLastDayWeekday returns 6.
            int weekIndex = getLastDayWeekday(showYear, showMonth);

            if (weekIndex != 6) {
                if ((showMonth + 1) <= 12) {
                    showMonth++;
                } else {
                    showMonth = 1;
                    showYear++;
                }
                shownWeek = 1;
                maxWeeksInMonth = weeksInMonth(showYear, showMonth);
            }

        } else if (shownWeek < 1) {
            if ((showMonth - 1) >= 1) {
                showMonth--;
            } else {
                showMonth = 12;
                showYear--;
            }
            // Recomputed before shownWeek is chosen, because the choice depends on the new month's
            // row count: with 5 rows and a last weekday other than 6, the row becomes 4.
            maxWeeksInMonth = weeksInMonth(showYear, showMonth);
            // Going back lands on the last row when getLastDayWeekday returns 6, else on the row
            // before, matching the forward roll that leaves the last row unless it does.
            shownWeek = getLastDayWeekday(showYear, showMonth) == 6 ? maxWeeksInMonth : maxWeeksInMonth - 1;

        }

    }

    /**
     * Weekday of the last day of the given month
     */
    public int getLastDayWeekday(int year,int month){
        // The leap check uses the given year, so February gets the length of that year.
        int lastDay = calendar.getDaysOfMonth(calendar.isLeapYear(year), month);
        return calendar.getWeekdayOfDay(year, month, lastDay);
    }
    /**
     * Weekday of the 1st of the given month
     *
     * @param year
     * @param month
     * @return
     */
    public int getWeekdayOfMonth(int year, int month) {
        return calendar.getWeekdayOfMonth(year, month);
    }

    /**
     * 计算一个月多少周
     *
     * @param year
     * @param month
     * @return
     */
    public int weeksInMonth(int year, int month) {
        // Same ceiling formula as computeWeekCount, but the leap-year check uses the year passed
        // in. Also overwrites weekCount.
        int startWeekday = getWeekdayOfMonth(year, month);
        if (startWeekday == 7) {
            startWeekday = 0;
        }

        int days = calendar.getDaysOfMonth(calendar.isLeapYear(year), month);
        if ((days + startWeekday) % 7 == 0) {
            return weekCount = (days + startWeekday) / 7;
        } else {
            return weekCount = (days + startWeekday) / 7 + 1;
        }
    }

    /**
     * Every request made in this class reports here. A parse failure anywhere is printed and the
     * reply is otherwise dropped, and a sender value other than 0, 1, 2 or 100 is ignored.
     */
    @Override
    public void onResponse(String tag, int sender, String result) {
        try {
            if (sender == 0) {
                // A reply without state throws JSONException, and the outer catch drops it.
                JSONObject jsonObject = new JSONObject(result);
                int state = jsonObject.getInt("state");

                if (state == 0) {
                    JSONArray array = jsonObject.getJSONArray("arr");
                    int len = array.length();

                    //检查当前数组中是否有数据
                    if (len == 0) {
                        // An empty day clears the chart and leaves points as they were.
                        chart.clear();
                        chart.setNoDataText(getResources().getString(R.string.no_data_tips));
                    } else {
                        // points is emptied first, so the chart never mixes the readings of two
                        // days.
                        points.clear();
                        List<String> pointsLabel = new ArrayList<>();

                        //解析数据
                        int temp = 1;
                        for (int i = 0; i < len; i++) {

                            JSONObject obj = array.getJSONObject(i);
                            // A missing or empty time gives an empty label, but the point is still
                            // plotted.
                            String time = "";
                            if (obj.has("time")) {
                                if (!TextUtils.isEmpty(obj.getString("time"))) {
                                    time = obj.getString("time");
                                }
                            }
                            // A missing or empty temp stays 0 in either unit, because the
                            // conversion runs only when a value is present.
                            double val = 0;
                            if (obj.has("temp") && !TextUtils.isEmpty(obj.getString("temp"))) {
                                val = obj.getDouble("temp");
                                if (temperatureSwitch.isChecked()) {
                                    // Celsius to Fahrenheit: 37.0 gives 37.0 * 1.8 + 32 = 98.6.
                                    val = (val * 1.8) + 32;
                                }
                            }

                            pointsLabel.add(time);

                            TemperatureRecord r = new TemperatureRecord();
                            r.setIndex(temp++);
                            r.setValue((float) val);
                            points.add(r);
                        }
                        //动态赋值数据
                        renderChart(points, pointsLabel);
                    }
                } else if (state == 2002) {
                    // State 2002 is shown the same way as an empty day; any other non-zero state
                    // leaves the chart as it was.
                    chart.clear();
                    chart.setNoDataText(getResources().getString(R.string.no_data_tips));
                }
            } else if (sender == 1) {
                // Codes -1 to -5 each map to an error toast; any other result is taken as a
                // numeric command id, which starts the wait.
                if (result.equals("-1")) {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_parameter_error, Toast.LENGTH_LONG).show();

                } else if (result.equals("-2")) {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_command_not_supported, Toast.LENGTH_LONG).show();

                } else if (result.equals("-3")) {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_device_not_found, Toast.LENGTH_LONG).show();

                } else if (result.equals("-4")) {

                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_device_not_online, Toast.LENGTH_LONG).show();

                } else if (result.equals("-5")) {
                    Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_device_busy, Toast.LENGTH_LONG).show();
                } else {


                    // Shows the spinner; while dialog is non-null the timeout task treats the wait
                    // as still open.
                    dialogHandler.sendEmptyMessage(0);

                    // Any earlier timeout is cancelled so only one 50-second timer runs at a time.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread has no Looper of its own, so the Toast is shown on
                            // the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // dialog is still set only if no result has closed the wait
                                    // within the 50 seconds, so the toast is skipped once an
                                    // answer has arrived.
                                    if (dialog != null) {
                                        Toast.makeText(MeasuingBodyTemperature.this, R.string.reply_no_answer, Toast.LENGTH_LONG).show();
                                        dialogFinishedHandler.sendEmptyMessage(0);
                                    }

                                    timer = null;
                                }
                            });
                        }
                    }, 50000);


                    // The first poll counts as 1; together with the retry limit in the sender-2
                    // branch, this allows three polls in total.
                    retryCount = 1;
                    commandId = Integer.parseInt(result);
                    pollHandler.sendEmptyMessage(0);
                }


            } else if (sender == 2) {


                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int state = jsonObject.getInt("state");
                    if (state == 0) {
                        // isResponse 0 means the device has not answered yet: wait 5 s and poll
                        // again, or report a timeout through resultHandler with what = 0.
                        if (jsonObject.getInt("isResponse") == 0) {
                            // Starting from 1, this allows polls 2 and 3; a reply to poll 3 that
                            // still shows no answer is reported as a timeout.
                            if (retryCount < 3) {
                                retryCount++;

                                pollHandler.sendEmptyMessageDelayed(0, 1000 * 5);
                            } else {

                                resultHandler.sendEmptyMessage(0);
                            }

                        } else {
                            //获取成功
                            resultHandler.sendEmptyMessage(1);

                        }
                    } else if (state == 2002) {
                        // State 2002 ends the wait as device offline: the timer is stopped and the
                        // spinner is closed here directly, not through resultHandler.
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dialogFinishedHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.reply_device_offline, Toast.LENGTH_LONG).show();

                    } else {
                        //其他错误
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dialogFinishedHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }


            } else if (sender == 100) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");
                    if (state == 0) {

                        // When hrtstart is missing or empty, heartrateStart keeps its earlier
                        // value.
                        if (jsonObject.has("hrtstart")) {
                            if (!TextUtils.isEmpty(jsonObject.getString("hrtstart"))) {
                                heartrateStart = Integer.parseInt(jsonObject.getString("hrtstart"));
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The arrows page from flipperIndex, the same as a fling does, so the new grid is inserted
        // at index 1.
        switch (view.getId()) {
            case R.id.temp_back:
                this.finish();
                break;
            case R.id.temp_prev:
                showPreviousWeek(flipperIndex);
                break;
            case R.id.temp_next:
                showNextWeek(flipperIndex);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.temperature_measure);
        final Application app = (Application) getApplication();

        // Login type 0 searches the application's device list for the entry whose id matches the
        // saved device id and stops at the first match; an entry that fails to parse is printed
        // and skipped.
        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getDeviceList().length(); i++) {
                try {
                    JSONObject obj = Application.getDeviceList().getJSONObject(i);
                    int deviceId = AppPrefs.getInstance(this).getDeviceId();
                    if (deviceId == obj.getInt("id")) {
                        // the model value is read but not kept
                        obj.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppPrefs.getInstance(this).getDeviceModel();
        }


        // Must exist before any sender-0 reply arrives, since onResponse clears and refills it.
        points = new ArrayList<>();
        findViewById(R.id.temp_back).setOnClickListener(this);
        findViewById(R.id.temp_measure).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(MeasuingBodyTemperature.this, Measure.class);
                startActivity(it);
            }
        });

        chart = findViewById(R.id.temp_chart);
        temperatureSwitch = findViewById(R.id.temp_fahrenheit);
        weekTextView = findViewById(R.id.temp_week_text);
        dateTextView = findViewById(R.id.temp_date_text);

        // One detector serves the activity and every grid it builds, so flings over the grid and
        // over the rest of the screen page in the same way.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A right-to-left fling from x 300 to x 100 gives 300 - 100 = 200 > 80 and shows
                // the next week; the reverse direction shows the previous week, and a move of 80
                // px or less turns no page.
                if (e1.getX() - e2.getX() > 80) {
                    showNextWeek(flipperIndex);
                    return true;
                } else if (e1.getX() - e2.getX() < -80) {

                    showPreviousWeek(flipperIndex);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here keeps the detector from claiming the press, so grid taps
                // still reach the item click listener.
                return false;
            }
        });
        findViewById(R.id.temp_prev).setOnClickListener(this);
        findViewById(R.id.temp_next).setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.temp_flipper);

        // The adapter must exist before the grid is filled; the grid's click listener reads calendarAdapter
        // only when a day is tapped.
        calendarAdapter = new CalendarAdapter(this, getResources(), showYear, showMonth, shownWeek, maxWeeksInMonth, day, shownWeek == 1);
        createGridView();
        dayNumber = calendarAdapter.getDayLabels();
        gridView.setAdapter(calendarAdapter);

        // getTodayPosition picks the column for today, so the first label and the first request
        // are both for today.
        day = calendarAdapter.getTodayPosition();
        gridView.setSelection(day);
        // The first grid goes in at index 0, the slot the paging methods remove after they insert
        // a new grid at index 1.
        flipper.addView(gridView, 0);
        addDateAtList();
        // Today is requested in padded yyyy/MM/dd form, unlike the unpadded dates built from the
        // adapter later.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
        Date dt = new Date();
        String myDate = sd.format(dt);

        requestDeviceInfo();
        requestTemperatures(myDate);

        setupChart();
        chart.setNoDataText(getResources().getString(R.string.no_data_tips));
        // Switching units requests the last date again, because conversion happens while the reply
        // is parsed and renderChart picks the y range from the switch.
        temperatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                requestTemperatures(date);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the shared static activeFlag to 0 when the activity leaves the foreground.
        activeFlag = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity outside the grids also go to the gesture detector, so a
        // fling over empty space turns the page too.
        return gestureDetector.onTouchEvent(event);
    }

}
