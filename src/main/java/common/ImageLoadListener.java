package common;

import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's listener for Universal Image Loader: logs an image that could not be loaded.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Log.w("ImageLoadListener", "cannot load " + imageUri + ": " + failReason.getType());
    }
}
