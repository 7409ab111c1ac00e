/*
 * Stand-in for MPAndroidChart (not served here), under the shortened names the app uses: only the
 * members the app calls. It keeps the data and settings, and LineChart draws the lines and the
 * axis labels from the formatters on its canvas.
 */
package v;

import x.d_2;

/** An axis: its range, label count, step and label formatter. */
public class a_2 extends b_2 {
    public float maximum = Float.NaN;
    public float minimum = Float.NaN;
    public float granularity = 1;
    public int labelCount = 6;
    public d_2 formatter;

    public void B(float maximum) {
        this.maximum = maximum;
    }

    public void C(float minimum) {
        this.minimum = minimum;
    }

    /** Whether the axis line shows; it always does here. */
    public void D(boolean drawn) {
    }

    public void E(float granularity) {
        this.granularity = granularity;
    }

    public void G(int count, boolean force) {
        labelCount = count;
    }

    public void J(d_2 formatter) {
        this.formatter = formatter;
    }

    /** The label of a value, from the formatter when there is one. */
    public String label(float value) {
        return formatter != null ? formatter.a(value, this) : String.valueOf(value);
    }
}
