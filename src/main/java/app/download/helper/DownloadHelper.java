package app.download.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.meizu.flyme.appstore.appmanager.AppServiceApi;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;

import d.b.g0.a_2;
import d.b.m;
import d.b.t;

import e.f0.d.j_2;

import java.util.List;

public final class DownloadHelper {

    public static final class DownloadConfig
    {

        public final String getApkDirectory(Context context) {
            j_2.c(context, "context");
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory().getPath();
            // If the storage path is null, /sdcard/ is used instead, giving e.g.
            // /sdcard//Download/AppCenter/Apk/.
            if (path == null) {
                path = "/sdcard/";
            }
            builder.append(path);
            builder.append("/Download/AppCenter/Apk/");
            return builder.toString();
        }

        public final String getApkPath(Context context, String packageName, String versionName) {
            j_2.c(context, "context");
            // The directory already ends in a slash, so package a.b at version 1.2 maps to
            // <dir>a.b_1.2.apk; the same package and version always share one file.
            return getApkDirectory(context) + packageName + "_" + versionName + ".apk";
        }

        public final int getMaxThreadCount(Context context) {
            j_2.c(context, "context");
            return XmlConfigs.Companion.from(context).getMaxTaskThreadCount();
        }
    }

    /**
     * One shared config; apkFilePath and every helper instance read paths from it.
     */
    public static final DownloadConfig config = new DownloadConfig();
    public final Context context;

    public DownloadHelper(Context context) {
        j_2.c(context, "context");
        this.context = context;
        // Attaching comes first, and the log subscription follows on every construction. Its
        // result is discarded, so each new helper adds another listener.
        AppServiceApi.attach(context);
        subscribeLog();
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final void subscribeLog() {
        // Each log message passes through LogErrorConsumer; the final consumers ignore both items
        // and errors, so a failing log stream ends silently.
        AppServiceApi.listenLog()
                     .e0(a_2.c())
                     .s(LogErrorConsumer.INSTANCE)
                     .a0(NoopStringConsumer.INSTANCE, NoopErrorConsumer.INSTANCE);
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final t<DownloadResult> pauseTask(String packageName, final int mode) {
        j_2.c(packageName, "packageName");
        t<DownloadResult> paused = AppServiceApi
                .pause(new AppTask(packageName, mode))
                .y(a_2.c());
        j_2.b(paused, "AppServiceApi.pause(AppT\u2026scribeOn(Schedulers.io())");
        return paused;
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public final t<DownloadResult> cancelTask(String packageName, int mode) {
        j_2.c(packageName, "packageName");
        t<DownloadResult> cancelled = AppServiceApi
                .cancel(new AppTask(packageName, mode))
                .y(a_2.c());
        j_2.b(cancelled, "AppServiceApi.cancel(App\u2026scribeOn(Schedulers.io())");
        return cancelled;
    }

    public final m<DownloadResult> startTask(AppTask appTask) {
        j_2.c(appTask, "task");
        // Starts at -1, meaning no DOWNLOADING result has been seen yet.
        final e.f0.d.u progress = new e.f0.d.u();
        progress.c = -1;
        // Progress is recorded from raw results before DownloadTransformer adds error text and
        // failure results, so it never sees those.
        m<DownloadResult> started = AppServiceApi.start(appTask)
                                           .e0(a_2.c())
                                           .s(new ProgressConsumer<DownloadResult>(progress))
                                           .g(new DownloadTransformer(context, appTask))
                                           .u(NoopAction.INSTANCE);
        j_2.b(started, "AppServiceApi.start(task\u2026inate {\n                }");
        return started;
    }

    public final t<List<DownloadResult>> loadAllTasks() {
        t<List<DownloadResult>> tasks = AppServiceApi
                .getAllTasks()
                .y(a_2.c());
        j_2.b(tasks, "AppServiceApi.getAllTask\u2026scribeOn(Schedulers.io())");
        return tasks;
    }

    /**
     * Static shortcut to the shared config, for callers without a helper instance.
     */
    public static final String apkFilePath(Context context, String applicationId, String versionName) {
        return config.getApkPath(context, applicationId, versionName);
    }
}
