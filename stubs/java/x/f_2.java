/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package x;

import com.github.mikephil.charting.data.Entry;

/** Formats the value shown at a point. */
public interface f_2 {
    String a(float value, Entry entry, int dataSetIndex, e0.j_2 viewPortHandler);
}
