/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Formats the labels of an axis. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}
