/*
 * Wraps the app-manager service API for starting, pausing, cancelling and listing download tasks,
 * and works out where downloaded APKs are stored. Creating a helper attaches the context to
 * AppServiceApi and subscribes to its log stream, which LogErrorConsumer writes out. The task
 * methods return Rx streams already set to subscribe on the io scheduler. startTask also records
 * progress through ProgressConsumer and passes results through DownloadTransformer, so upstream
 * failures arrive as results. The static config and apkFilePath give path and thread-count
 * settings without needing an instance.
 */
package app.download.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.meizu.flyme.appstore.appmanager.AppServiceApi;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class DownloadHelper {

    /**
     * Holds no state; each method checks the context for null, but only getMaxThreadCount actually
     * reads it.
     */
    public static final class DownloadConfig
    {

        public final String getApkDirectory(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            StringBuilder builder = new StringBuilder();
            // Example: a storage path of /storage/emulated/0 gives
            // /storage/emulated/0/Download/AppCenter/Apk/. The directory always ends in a slash,
            // so getApkPath can append a file name directly.
            String path = Environment.getExternalStorageDirectory().getPath();
            if (path == null) {
                path = "/sdcard/";
            }
            builder.append(path);
            builder.append("/Download/AppCenter/Apk/");
            return builder.toString();
        }

        public final String getApkPath(Context context, String packageName, String versionName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Example: package com.example.app and version 1.2 give <apk
            // dir>com.example.app_1.2.apk. Neither name is checked, so a null one appears as the
            // text null.
            return getApkDirectory(context) + packageName + "_" + versionName + ".apk";
        }

        public final int getMaxThreadCount(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Reads the limit again on every call rather than caching it.
            return XmlConfigs.Companion.from(context).getMaxTaskThreadCount();
        }
    }

    /**
     * Shared by every instance and by apkFilePath; it keeps no state, so sharing it is harmless.
     */
    public static final DownloadConfig config = new DownloadConfig();
    public final Context context;

    public DownloadHelper(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // Each construction attaches the context again and starts one more log subscription.
        AppServiceApi.attach(context);
        subscribeLog();
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final void subscribeLog() {
        // Runs on the io scheduler; each string is logged in doOnNext, so the final consumers only
        // need to absorb values and errors.
        AppServiceApi.listenLog()
                     .subscribeOn(Schedulers.io())
                     .doOnNext(LogErrorConsumer.INSTANCE)
                     .subscribe(NoopStringConsumer.INSTANCE, NoopErrorConsumer.INSTANCE);
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final Single<DownloadResult> pauseTask(String packageName, final int versionCode) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // Only the package name and version code identify the task; the caller subscribes to the
        // returned Single, and that subscription happens on the io scheduler.
        Single<DownloadResult> paused = AppServiceApi
                .pause(new AppTask(packageName, versionCode))
                .subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(paused, "AppServiceApi.pause(AppT\u2026scribeOn(Schedulers.io())");
        return paused;
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final Single<DownloadResult> cancelTask(String packageName, int versionCode) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // Same shape as pauseTask, but built on AppServiceApi.cancel.
        Single<DownloadResult> cancelled = AppServiceApi
                .cancel(new AppTask(packageName, versionCode))
                .subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(cancelled, "AppServiceApi.cancel(App\u2026scribeOn(Schedulers.io())");
        return cancelled;
    }

    public final Observable<DownloadResult> startTask(AppTask appTask) {
        Intrinsics.checkParameterIsNotNull(appTask, "task");
        // Each call gets a fresh counter starting at -1, so concurrent tasks never share progress;
        // ProgressConsumer overwrites it only on DOWNLOADING results.
        final Ref.IntRef progress = new Ref.IntRef();
        progress.element = -1;
        // Order matters: ProgressConsumer sees raw results before DownloadTransformer does.
        // Because the transformer's onErrorResumeNext comes after it, an exception in
        // ProgressConsumer or in the service stream becomes one failure result instead of an
        // error.
        Observable<DownloadResult> started = AppServiceApi.start(appTask)
                                           .subscribeOn(Schedulers.io())
                                           .doOnNext(new ProgressConsumer<DownloadResult>(progress))
                                           .compose(new DownloadTransformer(context, appTask))
                                           .doOnTerminate(NoopAction.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(started, "AppServiceApi.start(task\u2026inate {\n                }");
        return started;
    }

    public final Single<List<DownloadResult>> loadAllTasks() {
        Single<List<DownloadResult>> tasks = AppServiceApi
                .getAllTasks()
                .subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(tasks, "AppServiceApi.getAllTask\u2026scribeOn(Schedulers.io())");
        return tasks;
    }

    public static final String apkFilePath(Context context, String applicationId, String versionName) {
        return config.getApkPath(context, applicationId, versionName);
    }
}
