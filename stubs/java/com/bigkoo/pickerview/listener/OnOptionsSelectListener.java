/*
 * Stand-in for the Android-PickerView option picker (not served here): only the members the app
 * calls. A plain dialog with a NumberPicker of the options.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen options when the picker is confirmed. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View view);
}
