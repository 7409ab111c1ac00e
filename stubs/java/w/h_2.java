/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package w;

import java.util.ArrayList;
import java.util.List;

/** A chart's data sets and how their values show. */
public class h_2<T> {
    public final List<T> dataSets = new ArrayList<T>();
    public boolean drawValues = true;
    public float valueTextSize = 10;
    public x.f_2 valueFormatter;

    public void t(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void u(x.f_2 formatter) {
        valueFormatter = formatter;
    }

    public void v(float size) {
        valueTextSize = size;
    }
}
