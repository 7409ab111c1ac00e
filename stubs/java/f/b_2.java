/*
 * Stand-in for the option picker library the app uses under shortened names (not served here):
 * only the members the app calls. A plain dialog with a NumberPicker of the options.
 */
package f;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.List;

import b.a_2;

/** The picker: one wheel of options; OK reports the option chosen. */
public class b_2 {
    private final a_2 builder;
    private List<?> options;
    private AlertDialog dialog;

    public b_2(a_2 builder) {
        this.builder = builder;
    }

    public void z(List<?> options) {
        this.options = options;
    }

    public void u() {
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
                    builder.changeListener.a(newValue, 0, 0);
                }
            }
        });
        dialog = new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(wheel)
                .setCancelable(builder.cancelable)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.selectListener.a(wheel.getValue(), 0, 0, wheel);
                    }
                }).create();
        dialog.show();
    }
}
