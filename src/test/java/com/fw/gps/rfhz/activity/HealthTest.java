/*
 * Checks the health screens: the daily data sheet, heart rate and blood pressure settings, body
 * temperature, blood oxygen and the measure data sheet fragment. Each test logs in through the
 * @Before method, then seeds or reads platform tables and drives a screen. It asserts on chart
 * contents, toasts, and the requests and device commands that were recorded. Date checks compare
 * only the calendar day: day builds the expected string, and asked and askedOn cut a recorded
 * StartTime down to the same yyyy/M/d form. pagesBackIntoAFullLastRow uses them to page back one
 * week at a time until it reaches a month-end edge.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.fw.charts.MoreLineView;
import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class HealthTest extends PlatformTest {

    @Before
    public void pickDevice() {
        login("demo", "123456", false);
    }

    /**
     * Depth-first search that returns root itself when it matches, otherwise the first match among
     * descendants in child order, or null when there is none; HealthyTest reuses it for dialog
     * contents.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns today moved by offset days, formatted without zero padding to match what asked
     * produces; offset 7 gives the date one week ahead.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy/M/d").format(day.getTime());
    }

    /**
     * Parses a recorded StartTime in y/M/d HH:mm:ss form and drops the time, so a request made at
     * any hour of today compares equal to day(0).
     */
    private static String asked(String startTime) throws Exception {
        return new SimpleDateFormat("yyyy/M/d").format(new SimpleDateFormat("y/M/d HH:mm:ss").parse(startTime));
    }

    /**
     * Turns every failure into AssertionError, including a method that has no recorded request
     * yet, so callers such as waitUntil lambdas need not handle checked exceptions.
     */
    private String askedOn(String method) {
        try {
            return asked(platform.last(method).params.get("StartTime"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Pages back a week at a time into a month whose last day closes its row: each page asks for the week before. */
    private void pagesBackIntoAFullLastRow(Activity screen, int previous, String method) {
        Calendar shown = Calendar.getInstance();
        Calendar monthEnd;
        do {
            // Each pass moves the expected date back a week, clicks the previous button and waits
            // until the screen has asked for that date.
            shown.add(Calendar.DAY_OF_MONTH, -7);
            String expected = new SimpleDateFormat("yyyy/M/d").format(shown.getTime());
            screen.findViewById(previous).performClick();
            waitUntil(() -> expected.equals(askedOn(method)));
            monthEnd = (Calendar) shown.clone();
            // The loop stops once the shown date falls within the last seven days of a month that
            // ends on a Saturday; for a shown 26th in a 30-day month ending on a Saturday, 30 − 26
            // = 4 < 7, so paging stops there.
            monthEnd.set(Calendar.DAY_OF_MONTH, shown.getActualMaximum(Calendar.DAY_OF_MONTH));
        } while (monthEnd.get(Calendar.DAY_OF_MONTH) - shown.get(Calendar.DAY_OF_MONTH) >= 7
                || monthEnd.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
    }

    /**
     * Counts the entries in the chart's first data set only.
     */
    private static int points(LineChart chart) {
        return ((LineDataSet) chart.getData().dataSets.get(0)).values.size();
    }

    @Test
    public void dataSheetShowsTheDayAndPagesWeeks() throws Exception {
        DataSheet sheet = Robolectric.setupActivity(DataSheet.class);
        // The line view is only checked after it exists, and the wait lasts until it holds three
        // series.
        waitUntil(() -> sheet.findViewById(R.id.myLineView) != null
                && ((MoreLineView) sheet.findViewById(R.id.myLineView)).getDataList().size() == 3);
        assertEquals(3, ((MoreLineView) sheet.findViewById(R.id.myLineView)).getDataList().get(0).size());
        assertEquals(day(0), asked(platform.last("GetJiankang").params.get("StartTime")));

        pagesBackIntoAFullLastRow(sheet, R.id.prevWeek, "GetJiankang");
        // One more page back past that point must bring the "No data from the device" toast.
        sheet.findViewById(R.id.prevWeek).performClick();
        waitUntil(() -> "No data from the device".equals(ShadowToast.getTextOfLatestToast()));

        sheet.findViewById(R.id.resetHeartRateAndBloodPressure).performClick();
        assertTrue(next(sheet) instanceof HeartRateAndBloodPressure);
    }

    private HeartRateAndBloodPressure openHeart(int deviceId) {
        // The device id is stored in AppPrefs before the activity is created so the screen loads
        // that device; the wait lasts until the latest dialog is no longer showing.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(deviceId);
        HeartRateAndBloodPressure heart = Robolectric.setupActivity(HeartRateAndBloodPressure.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return heart;
    }

    private static void interval(HeartRateAndBloodPressure heart, String minutes) {
        // Taps row 0, picks spinner position 1 in the dialog and enters the minutes before
        // confirming; idleFor(0) runs the work the click posted.
        shadowOf((ListView) heart.findViewById(R.id.listview)).performItemClick(0);
        AlertDialog interval = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = interval.getWindow().getDecorView();
        find(content, Spinner.class).setSelection(1);
        find(content, EditText.class).setText(minutes);
        interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    @Test
    public void heartRateIntervalIsSentInSecondsWithinItsRange() throws Exception {
        HeartRateAndBloodPressure heart = openHeart(102);
        // A value of 2 sends no HRTSTART and finishes the screen. Ten minutes is sent as 600, ten
        // times sixty, and once the settings reply has been awaited, reopening the dialog shows
        // "10" again.
        interval(heart, "2");
        assertNull(platform.lastCommand("HRTSTART"));
        assertTrue(heart.isFinishing());
        interval(openHeart(102), "10");
        assertEquals("600", command("HRTSTART").getString("parameter"));
        waitForReply("GetDeviceSetInfo", 6);
        shadowOf((ListView) openHeart(102).findViewById(R.id.listview)).performItemClick(0);
        assertEquals("10", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
    }

    @Test
    public void bloodPressureModelsStartAMeasurementAndSetTheRange() throws Exception {
        HeartRateAndBloodPressure heart = openHeart(101);
        // Against a device that never replies, the measurement still goes out as HRTSTART "1" and
        // the timeout toast follows.
        sendToSilentDevice(() -> {
            shadowOf((ListView) heart.findViewById(R.id.listview)).performItemClick(0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals(heart.getString(R.string.request_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals("1", command("HRTSTART").getString("parameter"));
        // Confirming row 1 sends the blood pressure range as BPHRTSET "120-50".
        shadowOf((ListView) heart.findViewById(R.id.listview)).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("120-50", command("BPHRTSET").getString("parameter"));
    }

    @Test
    public void bodyTemperatureChartSwitchesUnitsPagesAndOpensMeasure() throws Exception {
        MeasuingBodyTemperature temperature = Robolectric.setupActivity(MeasuingBodyTemperature.class);
        LineChart chart = temperature.findViewById(R.id.temp_chart);
        waitUntil(() -> chart.getData() != null);
        assertEquals(3, points(chart));
        float celsius = ((LineDataSet) chart.getData().dataSets.get(0)).values.get(0).getY();
        ((Switch) temperature.findViewById(R.id.temp_fahrenheit)).setChecked(true);
        // Switching to Fahrenheit redraws the chart; waiting for a first value above 90 tells the
        // converted data apart from the old Celsius data. The check uses C × 9 / 5 + 32 within
        // 0.1, so 36.5 would become 97.7.
        waitUntil(() -> chart.getData() != null && ((LineDataSet) chart.getData().dataSets.get(0)).values.get(0).getY() > 90);
        assertEquals(celsius * 9 / 5 + 32, ((LineDataSet) chart.getData().dataSets.get(0)).values.get(0).getY(), 0.1);

        // Paging forward must animate the flipper and ask for the day a week ahead, and paging
        // back returns to today.
        temperature.findViewById(R.id.temp_next).performClick();
        ViewFlipper flipper = temperature.findViewById(R.id.temp_flipper);
        assertTrue(flipper.getInAnimation() != null);
        waitUntil(() -> day(7).equals(askedOn("GetTemperature")));
        temperature.findViewById(R.id.temp_prev).performClick();
        waitUntil(() -> day(0).equals(askedOn("GetTemperature")));
        pagesBackIntoAFullLastRow(temperature, R.id.temp_prev, "GetTemperature");

        temperature.findViewById(R.id.temp_measure).performClick();
        Measure measure = next(temperature);
        ListView rows = measure.findViewById(R.id.listview);
        waitUntil(() -> platform.last("GetDeviceSetInfo") != null && !ShadowDialog.getLatestDialog().isShowing());
        // Row 1 and its confirm button send BODYTEMP; a device reply brings the answered toast,
        // while the silent device brings the no-reply toast.
        shadowOf(rows).performItemClick(1);
        AlertDialog monitor = (AlertDialog) ShadowDialog.getLatestDialog();
        monitor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        command("BODYTEMP");
        waitUntil(() -> measure.getString(R.string.reply_device_answered).equals(ShadowToast.getTextOfLatestToast()));
        sendToSilentDevice(() -> {
            shadowOf(rows).performItemClick(1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals(measure.getString(R.string.common_have_not_rely_command_from_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodOxygenShowsTheDayWithItsWeek() throws Exception {
        // Adds a reading for device 101 today at 20:00 with an empty xueyang value, which becomes
        // the fourth point and is drawn at zero.
        platform.table("health").put(new JSONObject().put("deviceId", 101).put("day", 0).put("time", "20:00").put("xueyang", ""));
        BloodOxygen oxygen = Robolectric.setupActivity(BloodOxygen.class);
        LineChart chart = oxygen.findViewById(R.id.chart);
        waitUntil(() -> chart.getData() != null);
        assertEquals(4, points(chart));
        assertEquals(0, ((LineDataSet) chart.getData().dataSets.get(0)).values.get(3).getY(), 0);
        // The week grid inside the flipper must hold seven day cells.
        GridView week = find(oxygen.findViewById(R.id.flipper), GridView.class);
        assertEquals(7, week.getAdapter().getCount());
        pagesBackIntoAFullLastRow(oxygen, R.id.leftright, "GetXueyang");
    }

    @Test
    public void measureDataSheetDrawsTheReadingsItIsGiven() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        MeasureDataSheet sheet = new MeasureDataSheet();
        Bundle arguments = new Bundle();
        // The fragment takes its readings from the Result JSON and DateIndex, given as arguments
        // before it is added.
        arguments.putString("Result", "{\"state\":0,\"arr\":[{\"time\":\"08:00\",\"temp\":\"36.4\"},{\"time\":\"12:30\",\"temp\":\"37.6\"}]}");
        arguments.putString("DateIndex", "DAY");
        sheet.setArguments(arguments);
        ViewGroup root = host.findViewById(android.R.id.content);
        // commitNow attaches the fragment synchronously, so its view can be looked up straight
        // after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        MoreLineView lines = root.findViewById(R.id.moreLineView);
        // Readings of 36.4 and 37.6 must come out as 36 and 38, which is each rounded to the
        // nearest whole degree, with one bottom label per reading.
        assertEquals(Arrays.asList(Arrays.asList(36, 38)), lines.getDataList());
        assertEquals(2, lines.getBottomTextList().size());
    }
}
