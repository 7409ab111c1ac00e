/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** The data of a line chart. */
public class LineData extends ChartData<ILineDataSet> {

    /**
     * Only one set here; the library takes several.
     */
    public LineData(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }
}
