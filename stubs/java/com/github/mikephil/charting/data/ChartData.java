/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A chart's data sets; the value labels that the setters ask for are not drawn. */
public class ChartData<T> {
    /**
     * Public here; MPAndroidChart hands the sets out through getDataSets().
     */
    public final List<T> dataSets = new ArrayList<T>();

    public void setDrawValues(boolean drawValues) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }
}
