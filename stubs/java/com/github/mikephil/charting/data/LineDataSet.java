/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line: its points, label, colour and width. */
public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR }

    public final List<Entry> values;
    public final String label;
    /**
     * Black here; the library starts with light blue.
     */
    public int color = 0xFF000000;
    /**
     * The library's default is 2.5.
     */
    public float lineWidth = 1;
    public boolean drawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** The line's shape; straight lines here. */
    public void setMode(Mode mode) {
    }
}
