/*
 * Stand-in for the option picker library the app uses under shortened names (not served here):
 * only the members the app calls. A plain dialog with a NumberPicker of the options.
 */
package d;

import android.view.View;

/** Told the chosen options when the picker is confirmed. */
public interface d_2 {
    void a(int options1, int options2, int options3, View view);
}
