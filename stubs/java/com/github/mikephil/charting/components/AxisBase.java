/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its range, label count, step and label formatter. */
public class AxisBase extends ComponentBase {
    public float maximum = Float.NaN;
    public float minimum = Float.NaN;
    public float granularity = 1;
    public int labelCount = 6;
    public IAxisValueFormatter formatter;

    public void setAxisMaximum(float maximum) {
        this.maximum = maximum;
    }

    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    /** Whether the axis line shows; it always does here. */
    public void setDrawAxisLine(boolean drawn) {
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Here force is ignored and the count is kept as given, while MPAndroidChart holds it within 2
     * to 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label of a value, from the formatter when there is one. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
