/*
 * Stand-in for the Android-PickerView option picker (not served here): only the members the app
 * calls. A plain dialog with a NumberPicker of the options.
 */
package com.bigkoo.pickerview.listener;

/** Told each time the options turn. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
