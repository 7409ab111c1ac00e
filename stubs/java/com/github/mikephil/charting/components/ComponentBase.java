/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.components;

/** A chart component that can be turned off. */
public class ComponentBase {

    /** The stand-in draws no legend, description or right axis, so there is nothing to turn off. */
    public void setEnabled(boolean enabled) {
    }
}
