/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package v;

/** A chart component that can be turned off. */
public class b_2 {

    /** The stand-in draws no legend, description or right axis, so there is nothing to turn off. */
    public void g(boolean enabled) {
    }
}
