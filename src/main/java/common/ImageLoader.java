package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's image loader, on Universal Image Loader. A view shows the loaded picture only while
 * its tag is still the picture's URL, so a reused row keeps what was set on it since.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    /** Shows the placeholder (0 for none), then the picture at the URL. */
    public void displayImage(ImageView view, String url, int placeholder) {
        display(view, url, placeholder, null);
    }

    /** The same, with the picture decoded at about the given size. */
    public void displayThumbnail(ImageView view, String url, int placeholder, int width, int height) {
        display(view, url, placeholder, new ImageSize(width, height));
    }

    private void display(final ImageView view, final String url, int placeholder, ImageSize size) {
        view.setTag(url);
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // Each load is tracked by its view, so views that show one URL at once all get it.
        NonViewAware target = new NonViewAware(url, size != null ? size : new ImageSize(0, 0), ViewScaleType.CROP) {
            @Override
            public int getId() {
                return view.hashCode();
            }
        };
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, target, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View loaded, Bitmap bitmap) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
