/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package v;

/** The x axis. */
public class h_2 extends a_2 {

    public enum a_2 { BOTTOM }

    public void O(a_2 position) {
    }

    /** The label rotation; labels are drawn level here. */
    public void N(float angle) {
    }
}
