/*
 * Stand-in for the option picker library the app uses under shortened names (not served here):
 * only the members the app calls. A plain dialog with a NumberPicker of the options.
 */
package b;

import android.content.Context;

import d.c_2;
import d.d_2;
import f.b_2;

/** Builds the picker: its listeners, button texts, title, label and first selection. */
public class a_2 {
    public final Context context;
    public final d_2 selectListener;
    public c_2 changeListener;
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public String title = "";
    public String label = "";
    public int selected;
    public boolean cancelable = true;

    public a_2(Context context, d_2 listener) {
        this.context = context;
        selectListener = listener;
    }

    /** Centred labels; the label here always follows the value. */
    public a_2 b(boolean centerLabel) {
        return this;
    }

    /** Shown as a dialog; it always is here. */
    public a_2 c(boolean dialog) {
        return this;
    }

    /** Keeps the selection when shown again; it always does here. */
    public a_2 d(boolean restore) {
        return this;
    }

    public a_2 e(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** Whether the wheels wrap around; a NumberPicker of few options does not. */
    public a_2 f(boolean first, boolean second, boolean third) {
        return this;
    }

    public a_2 g(String first, String second, String third) {
        label = first;
        return this;
    }

    public a_2 h(c_2 listener) {
        changeListener = listener;
        return this;
    }

    public a_2 i(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public a_2 j(int first, int second, int third) {
        selected = first;
        return this;
    }

    public a_2 k(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public a_2 l(String title) {
        this.title = title;
        return this;
    }

    public b_2 a() {
        return new b_2(this);
    }
}
