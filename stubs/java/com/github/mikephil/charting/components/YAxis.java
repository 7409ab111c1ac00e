/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.components;

/** A y axis. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    /**
     * Ignored here; labels always sit at the left.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** The space above the highest value; the axis maximum is always set here. */
    public void setSpaceTop(float percent) {
    }
}
