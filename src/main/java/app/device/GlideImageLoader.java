/*
 * Loads an image URL into an ImageView through Glide. It first checks the view against its host
 * Activity. It then builds a request with a placeholder and a StrokeTransformation (from the
 * corner radius and the app icon stroke size and color) inside an RxJava Observable on the main
 * thread. The subscriber starts the load with into(target).
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.meizu.wearable.mstore.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.Callable;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void load(final String url, final ImageView target, final int cornerRadius, final RequestListener<Drawable> loadListener) {
        if (target == null || isViewInvalid(target)) {
            return;
        }
        // Stroke size and color are read from resources before the async step, so the callable
        // captures only plain values.
        final Resources res = target.getContext().getResources();
        final int strokeWidth = res.getDimensionPixelSize(R.dimen.app_icon_stroke_width);
        final int strokeColor = res.getColor(R.color.app_icon_stroke_color);
        loadAsync(target, new Callable<AppRequestBuilder>() {
            @Override
            public AppRequestBuilder call() {
                AppRequestBuilder<Drawable> builder = RequestManagerUtil.getRequestManager(target)
                        .loadUrl(url)
                        .placeholder(R.drawable.default_app_icon)
                        .transform(new StrokeTransformation(cornerRadius, strokeWidth, strokeColor));

                if (loadListener != null) {
                    builder.addListener(loadListener);
                }
                return builder;
            }
        }, new Consumer<AppRequestBuilder>() {
            @Override
            public void accept(AppRequestBuilder builder) {
                // into(target) starts the request and ties it to the view, replacing any earlier
                // request on that view.
                builder.into(target);
            }
        });
    }

    /**
     * Walks the ContextWrapper chain to find an Activity. Application is checked first because it
     * is itself a ContextWrapper but has no Activity, so the result is null.
     */
    public final Activity getActivity(Context context) {
        if (context instanceof Application) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * A null view counts as invalid. A view with no Activity behind it counts as valid.
     */
    public final boolean isViewInvalid(ImageView target) {
        if (target != null) {
            Activity aty = getActivity(target.getContext());
            return aty != null && (aty.isDestroyed() || aty.isFinishing());
        }
        return true;
    }

    /**
     * The subscription returned by subscribe is not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    public final void loadAsync(final ImageView target, Callable<AppRequestBuilder> func, Consumer<AppRequestBuilder> onNext) {
        // Errors from building the request go to an empty consumer and are dropped, so a failed
        // build loads nothing and does not crash.
        Observable.fromCallable(func)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, Functions.emptyConsumer());
    }
}
