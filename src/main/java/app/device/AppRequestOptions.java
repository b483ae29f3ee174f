package app.device;

import android.graphics.Bitmap;

/**
 * The overrides narrow each return type so that chained calls keep AppRequestOptions. The casts
 * assume the superclass returns this object or a copy of the same class.
 */
public final class AppRequestOptions extends b.b.a.t.f_2 implements Cloneable {

    @Override
    public AppRequestOptions T() {
        // Returns this itself, whatever the superclass call returns.
        super.T();
        return this;
    }

    @Override
    public AppRequestOptions a(b.b.a.t.a_2<?> o) {
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions Z(int width, int height) {
        return (AppRequestOptions) super.Z(width, height);
    }

    @Override
    public AppRequestOptions b0(b.b.a.g_2 priority) {
        return (AppRequestOptions) super.b0(priority);
    }

    @Override
    public <Y> AppRequestOptions f0(b.b.a.p.h_2<Y> option, Y y) {
        return (AppRequestOptions) super.f0(option, y);
    }

    @Override
    public AppRequestOptions g0(b.b.a.p.g_2 key) {
        return (AppRequestOptions) super.g0(key);
    }

    @Override
    public AppRequestOptions h0(float sizeMultiplier) {
        return (AppRequestOptions) super.h0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions i0(boolean skip) {
        return (AppRequestOptions) super.i0(skip);
    }

    @Override
    public AppRequestOptions j0(b.b.a.p.m<Bitmap> transformation) {
        return (AppRequestOptions) super.j0(transformation);
    }

    @Override
    public AppRequestOptions n0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.n0(isTransformationRequired);
    }

    @Override
    public AppRequestOptions f(Class<?> resourceClass) {
        return (AppRequestOptions) super.f(resourceClass);
    }

    @Override
    public AppRequestOptions i(b.b.a.p.o.j_2 strategy) {
        return (AppRequestOptions) super.i(strategy);
    }

    @Override
    public AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    public AppRequestOptions l(b.b.a.p.q.d.l option) {
        return (AppRequestOptions) super.l(option);
    }

    @Override
    public AppRequestOptions m(b.b.a.p.b_2 decodeFormat) {
        return (AppRequestOptions) super.m(decodeFormat);
    }

    @Override
    public AppRequestOptions a0(int resourceId) {
        return (AppRequestOptions) super.a0(resourceId);
    }

    @Override
    public AppRequestOptions clone() {
        // The cast requires the superclass copy to keep the runtime class.
        return (AppRequestOptions) super.clone();
    }
}
