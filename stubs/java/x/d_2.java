/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package x;

/** Formats the labels of an axis. */
public interface d_2 {
    String a(float value, v.a_2 axis);

    int b();
}
