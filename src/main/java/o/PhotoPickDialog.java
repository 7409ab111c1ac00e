/*
 * Builds a dialog of three stacked buttons in code, with no layout file. The buttons only exist
 * once onCreate has run, which Dialog does the first time the dialog is created or shown, so
 * callers set their text and click handlers after that. Only the cancel button gets a handler
 * here.
 */
package o;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Asks where a picture comes from: the camera or the album; cancel closes it. */
public class PhotoPickDialog extends Dialog {

    public Button cameraButton;
    public Button albumButton;
    public Button cancelButton;
    /** The same buttons under the names the phone book uses. */
    public Button takePhotoButton;
    public Button pickPhotoButton;

    public PhotoPickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        cameraButton = new Button(getContext());
        albumButton = new Button(getContext());
        cancelButton = new Button(getContext());
        // These are aliases, not new buttons: a handler set through either name lands on the same
        // view.
        takePhotoButton = cameraButton;
        pickPhotoButton = albumButton;
        layout.addView(cameraButton);
        layout.addView(albumButton);
        layout.addView(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so any cancel listener the caller has set also
                // runs before the dialog closes.
                cancel();
            }
        });
        setContentView(layout);
    }
}
