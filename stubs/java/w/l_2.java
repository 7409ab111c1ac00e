/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package w;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A line: its points, label, colour and width. */
public class l_2 implements a0.f_2 {

    public enum a_2 { LINEAR }

    public final List<Entry> values;
    public final String label;
    public int color = 0xFF000000;
    public float lineWidth = 1;
    public boolean drawCircles = true;

    public l_2(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void N0(int color) {
        this.color = color;
    }

    public void U0(float width) {
        lineWidth = width;
    }

    public void V0(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** The line's shape; straight lines here. */
    public void W0(a_2 mode) {
    }
}
