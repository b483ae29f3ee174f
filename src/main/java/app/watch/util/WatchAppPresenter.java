/*
 * Fetches the watch app list from WatchModel on an io thread and wraps each item in an AppInfo
 * with a downloaded, corner-rounded icon, stored through WatchModel.setList. When the stream
 * completes, the main thread refreshes the activity's list view and starts an update check for all
 * apps. The subscription goes into the inherited composite disposable, and getDatas reads the
 * adapter's items.
 */
package app.watch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.watch.adapter.WatchManagerAdapter;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.model.base.BasePresenter;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.Value;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.wearable.mstore.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WatchAppPresenter extends BasePresenter {
    public String tag = "WatchPresenter";
    public WatchManagerAdapter view = null;
    @Deprecated
    public String listPath;

    /**
     * Static accessors used by the anonymous observer in loadAppList.
     */
    public static String getTag(WatchAppPresenter watchAppPresenter) {
        return watchAppPresenter.tag;
    }

    public static CompositeDisposable getDisposables(WatchAppPresenter watchAppPresenter) {
        return watchAppPresenter.mCompositeDisposable;
    }

    public Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Reads the URL on the calling thread, decodes it and rounds the corners with the xlarge icon
     * radius. A failed read is only printed, and then null is returned.
     */
    public final Drawable loadIcon(String url) {
        Bitmap decodeStream = null;
        try {
            InputStream openStream = new URL(url).openStream();
            decodeStream = BitmapFactory.decodeStream(openStream);
            openStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The corner radius comes from the activity's resources, so baseActivity must be set
        // before this runs.
        return decodeStream == null ? null : toDrawable(roundCorners(decodeStream, this.baseActivity.getResources().getDimensionPixelOffset(R.dimen.app_icon_corner_radius_xlarge)));
    }

    public WatchAppPresenter(BaseUpdateAdapter baseUpdateAdapter, BaseUpdateActivity baseUpdateActivity) {
        super(baseUpdateAdapter);
        // Any adapter other than WatchManagerAdapter throws ClassCastException here.
        this.view = (WatchManagerAdapter) baseUpdateAdapter;
        this.baseActivity = baseUpdateActivity;
        this.listPath = "/watch/public/app/list";
    }

    @Deprecated
    public String getListPath() {
        return this.listPath;
    }

    public ArrayList<BaseInfo> getDatas() {
        return this.view.getItems();
    }

    public void loadAppList() {
        // The doOnNext block runs on the io thread chosen by subscribeOn. Icon downloads inside it
        // therefore block that thread rather than the main thread.
        WatchModel.getInstance().getAppItemListData(getListPath(), 0, 50).doOnNext(dataJavaValue -> {
            // Only rebuild the list when the item count changed.
            if (!(dataJavaValue == null || dataJavaValue.data.size() == WatchModel.getMaps().size())) {
                for (RecommendAppItem recommendAppItem : dataJavaValue.data) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setRecommendAppItem(recommendAppItem);
                    // Items without an icon URL are still added, just with no icon.
                    if (recommendAppItem.icon != null) {
                        appInfo.setIcon(loadIcon(recommendAppItem.icon));
                    }
                    WatchModel.setList(appInfo);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Value<List<RecommendAppItem>>>() {
                                         public void onSubscribe(Disposable disposable) {
                                             // Registering the disposable lets the inherited
                                             // composite cancel the request.
                                             WatchAppPresenter.getDisposables(WatchAppPresenter.this).add(disposable);
                                         }

                                         // Left empty because the list is built in doOnNext before
                                         // values reach here.
                                         public void onNext(Value<List<RecommendAppItem>> dataJavaValue) {
                                         }

                                         // An error is only logged, so onComplete does not run and
                                         // the view is not refreshed.
                                         public void onError(Throwable th) {
                                             Log.e(WatchAppPresenter.getTag(WatchAppPresenter.this), "onError:" + th);
                                         }

                                         public void onComplete() {
                                             ((WatchMainActivity) WatchAppPresenter.this.baseActivity).refreshRecycleView();
                                             // The update check starts only after the list has
                                             // been stored and the view refreshed.
                                             UpdateChecker.getInstance().checkAllApps();
                                         }
                                     }

        );
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the source, leaving the source untouched. A
     * rounded mask of the given radius is drawn first, then the source is kept only inside it.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the area outside the rounded mask stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // -1 is opaque white in ARGB, giving the mask full alpha inside the rounded rectangle.
        paint.setColor(-1);
        // For example, a 100x100 icon with radius 12 gets its corners cut as 12-pixel arcs.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, with anti-aliased
        // edges blending at the arcs.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are the same, so the source is copied without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return createBitmap;
    }
}
