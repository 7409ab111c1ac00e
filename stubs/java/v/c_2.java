/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package v;

/** The chart's description. */
public class c_2 extends b_2 {
}
