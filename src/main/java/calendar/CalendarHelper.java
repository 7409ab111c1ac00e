/*
 * Date arithmetic for the Sunday-first calendar: leap years, month lengths and which column a date
 * falls in, using java.util.Calendar for weekdays.
 */
package calendar;

import java.util.Calendar;

/** Dates of the week calendar. Weeks start on Sunday: column 0 is Sunday, 6 is Saturday. */
public class CalendarHelper {

    /**
     * Lengths of a non-leap year, indexed by month - 1.
     */
    private static final int[] DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /** The number of days of the month (1..12). */
    public int getDaysOfMonth(boolean leapYear, int month) {
        return month == 2 && leapYear ? 29 : DAYS[month - 1];
    }

    /** The blank cells before day 1 of the month, 0..6. */
    public int getWeekdayOfMonth(int year, int month) {
        return getWeekdayOfDay(year, month, 1);
    }

    /** The column of the date, 0..6. */
    public int getWeekdayOfDay(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting SUNDAY yields 0..6
        // whatever the locale's first weekday.
        return date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
