/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package w;

/** The data of a line chart. */
public class k_2 extends h_2<a0.f_2> {

    public k_2(l_2 dataSet) {
        dataSets.add(dataSet);
    }
}
