package app.device;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The overrides narrow each return type so that chained calls keep AppRequestBuilder. The casts
 * assume the superclass returns this object or a copy of the same class.
 */
public class AppRequestBuilder<TranscodeType> extends b.b.a.j_2<TranscodeType> implements Cloneable {
    /**
     * Instances are created in AppRequestManager.l.
     */
    public AppRequestBuilder(
            b.b.a.c_2 glide,
            b.b.a.k requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Exposes B0 under a readable name with the narrowed return type.
     */
    public AppRequestBuilder<TranscodeType> addListener(b.b.a.t.e_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.B0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(b.b.a.t.a_2<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.a(o);

    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(b.b.a.t.e_2<TranscodeType> requestListener) {
        // o0, C0 and D0 return this after the superclass call instead of casting its result, so
        // the chain stays on this builder.
        super.o0(requestListener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(Object model) {
        super.C0(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(String string) {
        super.D0(string);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.Z(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(b.b.a.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.b0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> f0(b.b.a.p.h_2<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.f0(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(b.b.a.p.g_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.g0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.h0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i0(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.i0(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j0(b.b.a.p.m<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.j0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.n0(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i(b.b.a.p.o.j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.i(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g() {
        return (AppRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(b.b.a.p.q.d.l option) {
        return (AppRequestBuilder<TranscodeType>) super.l(option);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m(b.b.a.p.b_2 decodeFormat) {
        return (AppRequestBuilder<TranscodeType>) super.m(decodeFormat);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast requires the superclass copy to keep the runtime class.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
