/*
 * Builds one seven-day row of a month view for a grid, Sunday first, plus the date helper it uses.
 * The constructor computes each column's year, month and day number once. It also notes which
 * column, if any, is today. getView draws each cell from those arrays and the two markers: today's
 * column in bold, the selected column on a blue background. setSelectedPosition only moves the
 * marker, so the grid must be redrawn to show it.
 */
package calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One week row of a month in the week calendar. Cells before day 1 hold the previous month's last
 * days, cells after the last day the next month's first days.
 */
public class CalendarAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Vertical cell padding in pixels: 8 density-independent units times the screen density, for
     * example 16 px at density 2.
     */
    private final int padding;
    /**
     * Years and months are parallel to days, one slot per column, so getYear and getMonth can
     * answer for neighbouring-month cells too.
     */
    private final int[] years = new int[7];
    private final int[] months = new int[7];
    private final String[] days = new String[7];
    private int selected;
    /**
     * -1 means today is not among this row's seven dates.
     */
    private int today = -1;

    /**
     * @param week the row of the month, from 1
     * @param selected the column selected, 0..6
     */
    public CalendarAdapter(Context context, Resources resources, int year, int month, int week, int weeksInMonth,
                           int selected, boolean firstWeek) {
        this.context = context;
        this.selected = selected;
        // The cast truncates, so a density of 1.5 gives exactly 12 and 1.33 gives 10.
        padding = (int) (resources.getDisplayMetrics().density * 8);
        CalendarHelper helper = new CalendarHelper();
        Calendar now = Calendar.getInstance();
        Calendar cell = Calendar.getInstance();
        // Clearing removes the current time of day, so the date arithmetic below starts from
        // midnight of day 1.
        cell.clear();
        // Calendar months are 0-based while the adapter's are 1-based, hence the -1 here and the
        // +1 below.
        cell.set(year, month - 1, 1);
        // Steps back to the Sunday that opens the row. If day 1 is a Wednesday (column 3), week 1
        // starts 3 days earlier, so columns 0..2 hold the previous month's last three days. Week 2
        // starts 4 days after day 1.
        cell.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 - helper.getWeekdayOfMonth(year, month));
        for (int column = 0; column < 7; column++) {
            years[column] = cell.get(Calendar.YEAR);
            months[column] = cell.get(Calendar.MONTH) + 1;
            days[column] = String.valueOf(cell.get(Calendar.DAY_OF_MONTH));
            // Today is matched by year and day of year rather than by the requested month, so it
            // is found in neighbouring-month cells too.
            if (cell.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cell.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                today = column;
            }
            // add() carries over month and year ends, which is how trailing cells reach the next
            // month.
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The day of the month of each column. */
    public String[] getDayNumbers() {
        return days;
    }

    public String[] getDayLabels() {
        return getDayNumbers();
    }

    /** Today's column, or the selected one when today is not in this week. */
    public int getTodayPosition() {
        // Falling back to the selected column gives callers a valid column even in weeks without
        // today.
        return today >= 0 ? today : selected;
    }

    public void setSelectedPosition(int column) {
        selected = column;
    }

    public void setSelected(int column) {
        setSelectedPosition(column);
    }

    public int getYear(int column) {
        return years[column];
    }

    public int getMonth(int column) {
        return months[column];
    }

    public int getShowYear(int column) {
        return getYear(column);
    }

    public int getShowMonth(int column) {
        return getMonth(column);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a
        // fresh cell.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(days[position]);
        cell.setTypeface(position == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Background and text colour both key on selected, so the chosen cell turns white on blue
        // and every other cell is black on transparent.
        cell.setBackgroundColor(position == selected ? Color.rgb(30, 136, 229) : Color.TRANSPARENT);
        cell.setTextColor(position == selected ? Color.WHITE : Color.BLACK);
        return cell;
    }
}
