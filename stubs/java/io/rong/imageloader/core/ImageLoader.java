// Stands in for RongCloud's bundled image loader (io.rong.imageloader): hands on to Universal Image Loader 1.9.5.
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) instance = new ImageLoader();
            }
        }
        return instance;
    }

    public void init(ImageLoaderConfiguration config) {
        super.init(config.config);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        // Null options throw here; Universal Image Loader uses the configured defaults.
        super.displayImage(uri, view, options.options);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        super.loadImage(uri, wrap(listener));
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        super.loadImage(uri, options.options, wrap(listener));
    }

    /**
     * A null listener throws NullPointerException at its first callback; Universal Image Loader
     * accepts null.
     */
    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(final ImageLoadingListener l) {
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            public void onLoadingStarted(String uri, View view) { l.onLoadingStarted(uri, view); }
            public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason r) {
                l.onLoadingFailed(uri, view, new FailReason(r));
            }
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) { l.onLoadingComplete(uri, view, bitmap); }
            public void onLoadingCancelled(String uri, View view) { l.onLoadingCancelled(uri, view); }
        };
    }
}
