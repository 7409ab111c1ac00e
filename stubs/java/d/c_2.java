/*
 * Stand-in for the option picker library the app uses under shortened names (not served here):
 * only the members the app calls. A plain dialog with a NumberPicker of the options.
 */
package d;

/** Told each time the options turn. */
public interface c_2 {
    void a(int options1, int options2, int options3);
}
