/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package a0;

/** A line's data set. */
public interface f_2 {
}
