/*
 * Static entry point that routes image display calls to one shared GlideImageLoader.
 */
package app.device;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

/**
 * 图片加载组件入口，基于Glide封装。
 */
public interface ImageLoader {
    void load(String url, ImageView target, int cornerRadius, RequestListener<Drawable> loadListener);

    public static final ImageLoader loader = new GlideImageLoader();

    /**
     * Same as displayWithCallback with a null listener, so no load callback is attached.
     */
    public static void display(String url, ImageView imageView, int cornerRadius) {
        displayWithCallback(url, imageView, cornerRadius, null);
    }

    public static void displayWithCallback(String url, ImageView imageView, int cornerRadius, RequestListener<Drawable> listener) {
        loader.load(url, imageView, cornerRadius, listener);
    }
}
