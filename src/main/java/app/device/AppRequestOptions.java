/*
 * Glide RequestOptions subclass that narrows the return type of each option method to
 * AppRequestOptions, so a chain of calls stays this type and can be stored by
 * AppRequestManager.setRequestOptions. Each override delegates to RequestOptions and casts the
 * result. The exception is lock, which returns this directly.
 */
package app.device;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Marks these options as locked, after which Glide refuses further changes unless autoClone is
     * on. Returning this avoids a cast.
     */
    @Override
    public AppRequestOptions lock() {
        super.lock();
        return this;
    }

    /**
     * Merges the other options into these ones, with values set in o taking over.
     * AppRequestManager uses this on a fresh instance to convert a plain RequestOptions.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> o) {
        return (AppRequestOptions) super.apply(o);
    }

    /**
     * After this call, changing a locked instance works on a clone instead of throwing, and the
     * locked instance stays as it was.
     */
    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * Stores a typed decoder option. The value must match the Option's type parameter Y.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y y) {
        return (AppRequestOptions) super.set(option, y);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Sets the bitmap transformation used when decoding.
     */
    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy option) {
        return (AppRequestOptions) super.downsample(option);
    }

    @Override
    public AppRequestOptions format(DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    /**
     * Drawable resource shown while the load is in progress.
     */
    @Override
    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Returns an independent copy that can be changed without affecting this one. The cast holds
     * because Object.clone keeps the runtime class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
