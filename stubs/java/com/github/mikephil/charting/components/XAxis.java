/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.components;

/** The x axis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored here; labels always sit along the bottom.
     */
    public void setPosition(XAxisPosition position) {
    }

    /** The label rotation; labels are drawn level here. */
    public void setLabelRotationAngle(float angle) {
    }
}
