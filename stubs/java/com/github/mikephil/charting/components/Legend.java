/*
 * Stand-in for MPAndroidChart (not served here): only the members the app calls. It keeps the data
 * and settings, and LineChart draws the lines and the axis labels from the formatters on its canvas.
 */
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend extends ComponentBase {
}
