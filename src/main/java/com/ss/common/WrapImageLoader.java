/*
 * Wraps the Universal Image Loader singleton behind one lazily created instance, which initialises
 * the library once with its default configuration and the application context. Every display and
 * load call first passes its address through toUri. The callback forms share one listener adapter
 * that forwards completion and failure to the caller's callback.
 */
package com.ss.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images through Universal Image Loader. Takes its URIs (http://, file://, assets://,
 * drawable://) and plain file paths, which it turns into file:// URIs.
 */
public class WrapImageLoader {

    public interface OnImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        void onFailed();
    }

    private static WrapImageLoader instance;

    private final ImageLoader loader = ImageLoader.getInstance();

    /**
     * Runs only on the first getInstance call. It needs DefaultApplication.onCreate to have run
     * first, because it takes the context from there.
     */
    private WrapImageLoader() {
        loader.init(ImageLoaderConfiguration.createDefault(DefaultApplication.getContext()));
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each construct an instance.
     */
    public static synchronized WrapImageLoader getInstance() {
        if (instance == null) {
            instance = new WrapImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        loader.displayImage(toUri(url), imageView);
    }

    /**
     * Shows the placeholder while loading and on failure.
     */
    public void displayImage(String url, int placeholder, ImageView imageView, OnImageLoadCallback callback) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageOnFail(placeholder)
                .build();
        loader.displayImage(toUri(url), imageView, options, listener(callback));
    }

    public void loadImage(String url, OnImageLoadCallback callback) {
        loader.loadImage(toUri(url), listener(callback));
    }

    private static String toUri(String url) {
        return url != null && url.startsWith("/") ? "file://" + url : url;
    }

    /**
     * The callback is used without a null check, so callers of the callback forms must pass one. A
     * cancelled load reaches neither method.
     */
    private static SimpleImageLoadingListener listener(final OnImageLoadCallback callback) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onImageLoaded(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFailed();
            }
        };
    }
}
