/*
 * Two static helpers: one deletes a file by its path and reports success, and one shrinks a bitmap
 * so that it fits within 640 px.
 */
package o;

import android.graphics.Bitmap;

import java.io.File;

/** Picture helpers of the chat. */
public class ImageUtils {

    private static final int MAX_SIDE = 640;

    public static boolean deleteFile(String path) {
        // File.delete returns false when nothing was deleted, which includes a path that does not
        // exist.
        return new File(path).delete();
    }

    /** Scales the picture down so that its longer side is at most 640 px; null stays null. */
    public static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_SIDE) {
            return bitmap;
        }
        // Example: 1280×960 gives a ratio of 0.5 and a result of 640×480. Both sides use the same
        // ratio, so the proportions hold up to rounding.
        float ratio = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
