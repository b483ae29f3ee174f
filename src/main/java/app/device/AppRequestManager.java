package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppRequestManager extends b.b.a.k {

    public AppRequestManager(b.b.a.c_2 glide, b.b.a.q.h_2 lifecycle, b.b.a.q.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder created here is an AppRequestBuilder. The casts in m, n and loadUrl rely on
     * their builders coming through this method.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType>
            l(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public AppRequestBuilder<Bitmap> m() {
        return (AppRequestBuilder<Bitmap>) super.m();
    }

    @Override
    public AppRequestBuilder<Drawable> n() {
        return (AppRequestBuilder<Drawable>) super.n();
    }

    public AppRequestBuilder<Drawable> loadUrl(String url) {
        return (AppRequestBuilder<Drawable>) super.s(url);
    }

    @Override
    public void x(b.b.a.t.f_2 options) {
        // Options of any other class are copied into a new AppRequestOptions, so the superclass
        // only receives that class.
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().a(options);
        }
        super.x(options);
    }
}
