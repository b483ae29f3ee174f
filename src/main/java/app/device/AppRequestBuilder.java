/*
 * Glide request builder whose overrides narrow each option method's return type to
 * AppRequestBuilder, so a chain started from AppRequestManager keeps this type through every
 * option call and into into(). Each option method delegates to RequestBuilder and casts its
 * result, while listener and the load overloads return this. GlideImageLoader gets such a builder
 * from AppRequestManager.loadUrl and chains placeholder, transform and addListener onto it before
 * calling into(target).
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Instances are created in AppRequestManager.as.
     */
    public AppRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Exposes addListener under a readable name with the narrowed return type.
     */
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Copies the given options onto this builder's own. The cast relies on the superclass
     * returning this builder or a clone of it, and both have this runtime class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.apply(o);

    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // listener and both loads return this after the superclass call instead of casting its result, so
        // the chain stays on this builder.
        super.listener(requestListener);
        return this;
    }

    /**
     * Sets the model to load from, such as a Uri, File or resource id. The load(String) overload
     * below is the one that loadUrl reaches through AppRequestManager.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Fixes the decoded size in pixels, for example 96 by 96, instead of measuring the target
     * view.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * The resource id is drawn in the view while the request is running.
     */
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Scales the target size, so 0.5 on a 200x200 view decodes at 100x100. Glide rejects values
     * outside the range 0 to 1.
     */
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Passing true keeps this request from using the memory cache.
     */
    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * Applies one bitmap transformation. GlideImageLoader passes a StrokeTransformation here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * Chooses whether the source data, the decoded result, both or neither are written to the disk
     * cache.
     */
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (AppRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy option) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(option);
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(DecodeFormat decodeFormat) {
        return (AppRequestBuilder<TranscodeType>) super.format(decodeFormat);
    }

    /**
     * Returns a separate builder with the same options, so changing the copy leaves this one
     * alone. The cast works because Object.clone keeps the runtime class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
