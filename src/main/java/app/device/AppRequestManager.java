/*
 * Glide request manager that makes every request builder an AppRequestBuilder and keeps its
 * default options as AppRequestOptions, so callers get the narrowed types without casting.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder created here is an AppRequestBuilder. The casts in asBitmap, asDrawable and loadUrl rely on
     * their builders coming through this method.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType>
            as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Starts a Drawable request for the string. The superclass load goes through asDrawable and
     * then AppRequestBuilder.load(String), so the result is that builder.
     */
    public AppRequestBuilder<Drawable> loadUrl(String url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    /**
     * Options that are not already AppRequestOptions are copied into a new instance with apply, so
     * the stored defaults always have that class. For example, a plain RequestOptions with
     * centerCrop becomes an AppRequestOptions with centerCrop.
     */
    @Override
    protected synchronized void setRequestOptions(RequestOptions options) {
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }
}
