/*
 * Wraps Universal Image Loader's singleton with one shared set of options, so every load here
 * reads and fills the same memory and disk caches. A load can be a prefetch with no view, an async
 * display into an ImageView, or a synchronous decode. A private adapter folds the library's
 * complete, failed and cancelled outcomes into the single LoadingListener callback.
 */
package com.zalrolix.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loads of the upsell screens through Universal Image Loader, cached in memory and on disk.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void downloadAndCacheImageWithUIL(String url) {
        // A null listener means the image is only fetched into the caches and nothing is called
        // back.
        ImageLoader.getInstance().loadImage(url, options, null);
    }

    public void loadImage(String url, ImageView view, LoadingListener listener) {
        // Each call wraps the listener anew, so one listener can serve many views at once.
        ImageLoader.getInstance().displayImage(url, view, options, new ListenerAdapter(listener));
    }

    /**
     * Decodes without a view, before it returns (the template images are already on disk, see
     * downloadAndCacheImageWithUIL), so the preview is complete when it is built: the listener
     * gets a null view, and a null bitmap when the load failed.
     */
    public void loadImage(String url, ImageSize size, LoadingListener listener) {
        // loadImageSync blocks the calling thread until the decode ends, including any download
        // when the image is not yet cached.
        listener.onLoadingCompleted(url, null, ImageLoader.getInstance().loadImageSync(url, size, options));
    }

    /**
     * Called once per load; the bitmap is null when the load failed or was cancelled.
     */
    public interface LoadingListener {
        void onLoadingCompleted(String imageUri, View view, Bitmap loadedImage);
    }

    private static class ListenerAdapter extends SimpleImageLoadingListener {
        private final LoadingListener listener;

        ListenerAdapter(LoadingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            listener.onLoadingCompleted(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failure and cancellation both report a null bitmap, so a listener must check for
            // null before drawing and cannot tell the two apart.
            listener.onLoadingCompleted(imageUri, view, null);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            listener.onLoadingCompleted(imageUri, view, null);
        }
    }
}
