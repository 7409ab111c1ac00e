/*
 * Stand-in for the Android-PickerView option picker (not served here): only the members the app
 * calls. A plain dialog with a NumberPicker of the options.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Builds the picker: its listeners, button texts, title, label and first selection. */
public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public String title = "";
    public String label = "";
    public int selected;
    public boolean cancelable = true;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        selectListener = listener;
    }

    /** Centred labels; the label here always follows the value. */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /** Shown as a dialog; it always is here. */
    public OptionsPickerBuilder isDialog(boolean dialog) {
        return this;
    }

    /** Keeps the selection when shown again; it always does here. */
    public OptionsPickerBuilder isRestoreItem(boolean restore) {
        return this;
    }

    public OptionsPickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** Whether the wheels wrap around; a NumberPicker of few options does not. */
    public OptionsPickerBuilder setCyclic(boolean first, boolean second, boolean third) {
        return this;
    }

    public OptionsPickerBuilder setLabels(String first, String second, String third) {
        // Only the first label is kept, for the single wheel here; the library applies all three
        // labels to their wheels.
        label = first;
        return this;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int first, int second, int third) {
        // Only the first index is kept; the library restores the selection of all three wheels.
        selected = first;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(this);
    }
}
