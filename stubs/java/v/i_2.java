/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package v;

/** A y axis. */
public class i_2 extends a_2 {

    public enum b_2 { OUTSIDE_CHART }

    public void Y(b_2 position) {
    }

    /** The space above the highest value; the axis maximum is always set here. */
    public void Z(float percent) {
    }
}
