/*
 * Stand-in for the Android-PickerView option picker (not served here): only the members the app
 * calls. A plain dialog with a NumberPicker of the options.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.List;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

/** The picker: one wheel of options; OK reports the option chosen. */
public class OptionsPickerView {
    private final OptionsPickerBuilder builder;
    private List<?> options;
    private AlertDialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> options) {
        this.options = options;
    }

    public void show() {
        final NumberPicker wheel = new NumberPicker(builder.context);
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i) + builder.label;
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(builder.selected);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                if (builder.changeListener != null) {
                    // The second and third indexes are always 0 here, because there is one wheel;
                    // the library reports the current index of each wheel.
                    builder.changeListener.onOptionsSelectChanged(newValue, 0, 0);
                }
            }
        });
        dialog = new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(wheel)
                .setCancelable(builder.cancelable)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.selectListener.onOptionsSelect(wheel.getValue(), 0, 0, wheel);
                    }
                }).create();
        dialog.show();
    }
}
