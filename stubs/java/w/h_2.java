/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package w;

import java.util.ArrayList;
import java.util.List;

/** A chart's data sets; the value labels that the setters ask for are not drawn. */
public class h_2<T> {
    public final List<T> dataSets = new ArrayList<T>();

    public void t(boolean drawValues) {
    }

    public void u(x.f_2 formatter) {
    }

    public void v(float size) {
    }
}
