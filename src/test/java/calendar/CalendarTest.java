/*
 * Checks CalendarHelper's leap-year, month-length and weekday arithmetic. It also checks that
 * CalendarAdapter's week rows spill into the months on either side and give each cell the right
 * month and year. Runs under Robolectric because the adapter needs a Context and its Resources.
 */
package calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private final CalendarHelper helper = new CalendarHelper();

    /**
     * Builds one week row of the given month. The last argument is true only for week 1.
     */
    private static CalendarAdapter week(int year, int month, int week) {
        Context context = RuntimeEnvironment.getApplication();
        return new CalendarAdapter(context, context.getResources(), year, month, week, 5, 0, week == 1);
    }

    @Test
    public void monthLengthsFollowLeapYears() {
        assertTrue(helper.isLeapYear(2024));
        assertTrue(helper.isLeapYear(2000));
        // 1900 divides by 100 but not by 400, so it is not a leap year, while 2000 is.
        assertFalse(helper.isLeapYear(1900));
        assertEquals(29, helper.getDaysOfMonth(helper.isLeapYear(2024), 2));
        assertEquals(28, helper.getDaysOfMonth(helper.isLeapYear(2025), 2));
        assertEquals(30, helper.getDaysOfMonth(false, 4));
        assertEquals(31, helper.getDaysOfMonth(false, 12));
    }

    @Test
    public void weeksStartOnSunday() {
        // Weekdays count from 0 for Sunday, so 0 here is a Sunday and 6 a Saturday.
        assertEquals(0, helper.getWeekdayOfMonth(2025, 6));
        assertEquals(6, helper.getWeekdayOfMonth(2025, 3));
        assertEquals(6, helper.getWeekdayOfDay(2020, 2, 29));
    }

    @Test
    public void weekRowsReachIntoTheMonthsAround() {
        CalendarAdapter first = week(2025, 3, 1);
        // March 2025 starts on a Saturday, so its first row takes February 23 to 28 and only the
        // 1st of March.
        assertArrayEquals(new String[]{"23", "24", "25", "26", "27", "28", "1"}, first.getDayNumbers());
        assertEquals(2, first.getMonth(0));
        assertEquals(3, first.getMonth(6));
        CalendarAdapter last = week(2025, 3, 6);
        // Week 6 starts on Sunday the 30th and runs past the 31st into April 1 to 5.
        assertArrayEquals(new String[]{"30", "31", "1", "2", "3", "4", "5"}, last.getDayNumbers());
        assertEquals(4, last.getMonth(2));
        CalendarAdapter newYear = week(2026, 1, 1);
        // January 2026 starts on a Thursday, so the first cells fall in December and must report
        // the year before.
        assertEquals(2025, newYear.getYear(0));
        assertEquals(2026, newYear.getYear(6));
    }
}
