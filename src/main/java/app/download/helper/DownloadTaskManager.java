/*
 * Runs app downloads as one shared instance: it keeps sets of AppInfo by role (queued, retrying,
 * resumable, waiting, pending), builds AppTask objects and starts, pauses or resumes them through
 * DownloadHelper, and stores each state from the RxJava stream on the task's DownloadWrapper.
 * prepareDownload switches to the queued entry for the same package, gives it a TaskProperty, and
 * dispatchTask then picks pause, resume or only a refresh from the current state. Every state goes
 * through applyStateChange, which updates retry bookkeeping and notifications, then through
 * postStateUpdate, which runs the state's apply step on the main thread. Listeners are stored with
 * a TaskProperty filter, and the notify methods call only those whose filter matches the task.
 */
package app.download.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.device.NetworkUtil;
import app.watch.util.PackageInfoCache;
import app.watch.util.Triple;
import app.notify.NotificationHelper;
import app.watch.update.BaseUpdateActivity;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;
import com.meizu.flyme.appcenter.net.UrlFetcher;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.wearable.mstore.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DownloadTaskManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static DownloadTaskManager instance;
    /**
     * All task sets are copy-on-write, so iterating them never throws while another thread adds or
     * removes; iterators see a snapshot taken when they were created.
     */
    public CopyOnWriteArraySet<AppInfo> pendingTasks = new CopyOnWriteArraySet<>();
    /**
     * Filled by resolveStatus, which adds an entry only when no queued entry has the same package
     * name.
     */
    public CopyOnWriteArraySet<AppInfo> queuedTasks = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AppInfo> resumableTasks = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AppInfo> waitingTasks = new CopyOnWriteArraySet<>();
    /**
     * Each listener is paired with the filter TaskProperty that the notify methods test against a
     * task's own property.
     */
    public CopyOnWriteArraySet<Pair<DownloadStates.DownloadListener, TaskProperty>> listeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AppInfo> retryingTasks = new CopyOnWriteArraySet<>();
    public Context context;
    public Handler mainHandler;
    public UrlFetcher urlFetcher;
    public DownloadHelper repository;
    /**
     * Filled asynchronously by loadCachedResults; it stays null until that finishes and also when
     * the store holds no tasks.
     */
    public static List<DownloadResult> cachedResults;
    /**
     * Used to show failure dialogs and passed to notifications and state handlers; it may be null,
     * and postStateUpdate checks for that before showing the server-error dialog.
     */
    public BaseUpdateActivity dialogCallback = null;

    /**
     * Asks the media scanner to rescan the file at the given path; with a null context nothing is
     * sent.
     */
    public static final void scanMediaFile(Context context, String str) {
        if (context != null) {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(str))));
        }
    }

    @SuppressLint("RxLeakedSubscription")
    public DownloadTaskManager() {
        context = AppCenterApplication.getInstance().getApplicationContext();
        urlFetcher = new UrlFetcher(context);
        repository = new DownloadHelper(context);
        mainHandler = new Handler(context.getMainLooper());
        loadCachedResults();
    }

    /**
     * Static forwarders used from the anonymous classes in postStateUpdate and downloadFile.
     */
    public static int getTaskStatus(DownloadTaskManager downloadTaskManager, AppInfo appInfo) {
        return downloadTaskManager.resolveStatus(appInfo);
    }

    public static BaseUpdateActivity getDialogCallback(DownloadTaskManager downloadTaskManager) {
        return downloadTaskManager.dialogCallback;
    }

    public static void dispatchStateChange(DownloadTaskManager downloadTaskManager, AppInfo appInfo, DownloadStates.DownloadState state) {
        downloadTaskManager.applyStateChange(appInfo, state);
    }

    /**
     * Maps the current state to the action a toggle should take: FETCHING gives CANCEL, WAITING,
     * CREATED or STARTED give TASK_PAUSED, and PAUSED or RESUME give TASK_RESUME; every other
     * state gives null. For example, a task in TASK_STARTED gets TASK_PAUSED, so a second request
     * pauses a running download.
     */
    public static DownloadStates.DownloadState getNextState(DownloadWrapper downloadWrapper) {
        DownloadStates.DownloadState currentState = downloadWrapper.getCurrentState();
        if (currentState instanceof DownloadStates.FetchState) {
            if (currentState == DownloadStates.FetchState.FETCHING) {
                return DownloadStates.FetchState.CANCEL;
            }
            return null;
        } else if (!(currentState instanceof DownloadStates.TaskState)) {
            return null;
        } else {
            if (currentState == DownloadStates.TaskState.TASK_WAITING || currentState == DownloadStates.TaskState.TASK_CREATED || currentState == DownloadStates.TaskState.TASK_STARTED) {
                return DownloadStates.TaskState.TASK_PAUSED;
            }
            if (currentState == DownloadStates.TaskState.TASK_PAUSED || currentState == DownloadStates.TaskState.TASK_RESUME) {
                return DownloadStates.TaskState.TASK_RESUME;
            }
            return null;
        }
    }

    /**
     * The method is static synchronized and also locks the class explicitly; both use the same
     * monitor, so the instance is created once.
     */
    public static synchronized DownloadTaskManager getInstance() {
        DownloadTaskManager downloadTaskManager;
        synchronized (DownloadTaskManager.class) {
            if (instance == null) {
                instance = new DownloadTaskManager();
            }
            downloadTaskManager = instance;
        }
        return downloadTaskManager;
    }

    public static DownloadWrapper wrapWithState(DownloadWrapper downloadWrapper, DownloadStates.DownloadState downloadState) {
        return downloadWrapper;
    }

    /**
     * Refreshes the completion time and drops the task from the queue before adding it here;
     * returns false if the set already held an equal entry.
     */
    public synchronized boolean addToResumable(AppInfo appInfo) {
        appInfo.getDownloadWrapper().refreshCompleteTime();
        removeFromQueue(appInfo);
        return resumableTasks.add(appInfo);
    }

    /**
     * Same as addToResumable but for the waiting set.
     */
    public synchronized boolean addToWaiting(AppInfo appInfo) {
        appInfo.getDownloadWrapper().refreshCompleteTime();
        removeFromQueue(appInfo);
        return waitingTasks.add(appInfo);
    }

    /**
     * Runs side effects for the given state first, then stores the state and posts a UI update;
     * states not listed below are still stored and posted.
     */
    public final void applyStateChange(AppInfo appInfo, DownloadStates.DownloadState state) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        // A start records server info and a timestamp with false; a pause stamps it with true.
        if (state == DownloadStates.TaskState.TASK_STARTED) {
            downloadWrapper.setDownloadServerInfo();
            downloadWrapper.refreshDownloadTimeStamp(false);
        } else if (state == DownloadStates.TaskState.TASK_PAUSED) {
            removeFromRetrying(appInfo);
            downloadWrapper.refreshDownloadTimeStamp(true);
            // Paused while offline is reported with failure code 4, the same code TASK_ERROR uses
            // below when offline; TASK_ERROR with a network reports code 3.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                NotificationHelper.getInstance().showDownloadFailed(appInfo, 4, dialogCallback);
            }
        } else if (state == DownloadStates.TaskState.TASK_ERROR) {
            removeFromRetrying(appInfo);
            if (NetworkUtil.isNetworkAvailable(context)) {
                NotificationHelper.getInstance().showDownloadFailed(appInfo, 3, dialogCallback);
            } else {
                NotificationHelper.getInstance().showDownloadFailed(appInfo, 4, dialogCallback);
            }
        } else if (state == DownloadStates.FetchState.FAILURE) {
            removeFromRetrying(appInfo);
        } else if (state == DownloadStates.InstallState.INSTALL_SUCCESS) {
            removeFromRetrying(appInfo);
            NotificationHelper.getInstance().showInstallResult(appInfo, 1);
            // Marks the package as present in the package cache after a successful install.
            PackageInfoCache.getInstance().updateCache(appInfo.getPackagename(), true);
        } else if (state == DownloadStates.InstallState.INSTALL_FAILURE) {
            removeFromRetrying(appInfo);
            NotificationHelper.getInstance().showInstallResult(appInfo, 2);
            // resetState runs before changeState below, so INSTALL_FAILURE is stored after the
            // reset.
            appInfo.getDownloadWrapper().resetState();
        }
        downloadWrapper.changeState(state);
        postStateUpdate(appInfo);
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public Observable<DownloadWrapper> pauseDownload(AppInfo appInfo) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        if (!(downloadWrapper.getCurrentState() == DownloadStates.TaskState.TASK_COMPLETED || downloadWrapper.getCurrentState() == DownloadStates.InstallState.INSTALL_START)) {
            if (downloadWrapper.getTaskId() != -1) {
                return repository.pauseTask(appInfo.getPackagename(), appInfo.getVersionCode()).toObservable().compose(new DownloadStateTransformer(context, downloadWrapper)).onErrorReturnItem(DownloadStates.TaskState.TASK_PAUSED).doOnNext(state -> { applyStateChange(appInfo, state); }).map(new DownloadWrapperMapper(downloadWrapper));
            }
            applyStateChange(appInfo, DownloadStates.TaskState.TASK_PAUSED);
        }
        return Observable.just(downloadWrapper);
    }

    /**
     * Tries object equality first, then falls back to the first entry with the same package name.
     */
    public synchronized boolean removeFromPending(AppInfo appInfo) {
        return pendingTasks.remove(appInfo) || removeByPackage(appInfo.getPackagename(), pendingTasks);
    }

    /**
     * Same two-step match as removeFromPending, against the queue.
     */
    public synchronized boolean removeFromQueue(AppInfo appInfo) {
        return queuedTasks.remove(appInfo) || removeByPackage(appInfo.getPackagename(), queuedTasks);
    }

    /**
     * Removes only the first entry whose package name equals packageName. It returns false for an
     * empty set or when nothing matches. Entries must have a non-null package name.
     */
    public final synchronized boolean removeByPackage(String packageName, Set<AppInfo> set) {
        boolean removed;
        Iterator<AppInfo> it = set.iterator();
        while (true) {
            if (!it.hasNext()) {
                removed = false;
                break;
            }
            AppInfo next = it.next();
            if (next.getPackagename().equals(packageName)) {
                // Removing during iteration is allowed here because the copy-on-write iterator
                // walks a snapshot.
                removed = set.remove(next);
                break;
            }
        }
        return removed;
    }

    /**
     * Replaces the wrapper when it is missing or terminal, then continues with the queued entry
     * for the same package if there is one, so the request acts on the task already running. View
     * type 17 gets TaskProperty(2, 1) with enabled set to false; any other type gets
     * TaskProperty(8, 1).
     */
    public void prepareDownload(AppInfo appInfo) {
        if (appInfo.getDownloadWrapper() == null || DownloadStates.isTerminal(appInfo.getDownloadWrapper().getCurrentState())) {
            appInfo.setDownloadWrapper(new DownloadWrapper(appInfo));
        }
        AppCenterApplication.getInstance().bindForegroundService();
        AppInfo findExistingTask = findExistingTask(appInfo);
        TaskProperty taskProperty = findExistingTask.getViewType() == 17 ? new TaskProperty(2, 1) : new TaskProperty(8, 1);
        if (findExistingTask.getViewType() == 17) {
            taskProperty.setEnabled(false);
        }
        findExistingTask.getDownloadWrapper().setTaskProperty(taskProperty);
        dispatchTask(findExistingTask);
    }

    // 1: the task may proceed (newly queued, or changed to a state other than started),
    // 0: it has already started, -1: a task for the same package is already queued
    public final synchronized int resolveStatus(AppInfo appInfo) {
        // Default -1 covers the case where the queue scan finds the same package.
        int status = -1;
        // A wrapper flagged as changed returns 1 unless it is started (0) and is never added to
        // the queue here. Otherwise the queue is scanned: if no entry has this package the task is
        // added and 1 is returned, so a first call for a package gives 1 and a repeat call gives
        // -1.
        if (appInfo.getDownloadWrapper().isStateChange()) {
            if (appInfo.getDownloadWrapper().getCurrentState() != DownloadStates.TaskState.TASK_STARTED) {
                return 1;
            }
            status = 0;
        } else {
            Iterator<AppInfo> it = queuedTasks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    // The check and the add happen inside one synchronized method, so two calls
                    // for the same package cannot both add.
                    queuedTasks.add(appInfo);
                    status = 1;
                    break;
                }
                if (it.next().getPackagename().equals(appInfo.getPackagename())) {
                    break;
                }
            }
        }
        return status;
    }

    /**
     * A null task is ignored; otherwise the repository task for this package and version is
     * cancelled on the io scheduler and any error is logged.
     */
    public synchronized void syncDatabase(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        this.repository.cancelTask(appInfo.getPackagename(), appInfo.getVersionCode()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(th -> Log.e("DownloadTaskFactory", "synchronizeDatabases:$throwable"));
        this.repository.cancelTask(appInfo.getPackagename(), appInfo.getVersionCode()).subscribeOn(Schedulers.io());
    }

    /**
     * Matches by package name, so an entry from a different AppInfo instance for the same package
     * is removed; at most one entry is removed.
     */
    public final synchronized void removeFromRetrying(AppInfo appInfo) {
        AppInfo appInfo2 = null;
        Iterator<AppInfo> it = retryingTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AppInfo next = it.next();
            if (next.getPackagename().equals(appInfo.getPackagename())) {
                appInfo2 = next;
                break;
            }
        }
        if (appInfo2 != null) {
            retryingTasks.remove(appInfo2);
        }
    }

    /**
     * Removes the package from the resumable set, or failing that from the waiting set. It returns
     * true only if something was removed.
     */
    public synchronized boolean removeFromResumableOrWaiting(String packageName) {
        return removeByPackage(packageName, resumableTasks) || removeByPackage(packageName, waitingTasks);
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public void resumeTask(AppInfo appInfo) {
        appInfo.getDownloadWrapper().changeState(DownloadStates.TaskState.TASK_RESUME);
        createDownloadFlow(appInfo).subscribe(downloadWrapper -> {
        }, th -> {
        });
    }

    /**
     * Leaves the queue so a later resolveStatus call adds the task again, clears the download info
     * and state, and raises the retry count that createDownloadFlow compares against 3.
     */
    public final void resetForRetry(AppInfo appInfo) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        removeFromQueue(appInfo);
        downloadWrapper.eraseDownloadInfo();
        downloadWrapper.resetState();
        downloadWrapper.addRetryCount();
        postStateUpdate(appInfo);
    }

    public void setDialogCallback(BaseUpdateActivity baseUpdateActivity) {
        dialogCallback = (BaseUpdateActivity) new WeakReference(baseUpdateActivity).get();
    }

    /**
     * Adds only when no entry with the same package name exists, so this method keeps at most one
     * retrying entry per package.
     */
    public final synchronized void addToRetrying(AppInfo appInfo) {
        AppInfo appInfo2 = null;
        Iterator<AppInfo> it = retryingTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AppInfo next = it.next();
            if (next.getPackagename().equals(appInfo.getPackagename())) {
                appInfo2 = next;
                break;
            }
        }
        if (appInfo2 == null) {
            retryingTasks.add(appInfo);
        }
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public void startIfNotRunning(AppInfo appInfo) {
        if (resolveStatus(appInfo) == 1) {
            createDownloadFlow(appInfo).subscribe(downloadWrapper -> {
            }, th -> Log.e("DownloadTaskFactory", "the task is error,throwable:" + th));
        }
    }

    /**
     * Paused tasks are skipped; any other state goes through prepareDownload.
     */
    public void requestDownload(AppInfo appInfo) {
        if (appInfo.getDownloadWrapper().getCurrentState() != DownloadStates.TaskState.TASK_PAUSED) {
            prepareDownload(appInfo);
        }
    }

    public final Observable<DownloadWrapper> createDownloadFlow(AppInfo appInfo) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        // fromCallable defers buildAppTask until subscription, so its exceptions reach doOnError
        // too. On error the failure state depends on the phase: an install state gives
        // INSTALL_FAILURE, a fetch state stores the first line of the throwable text and gives
        // FAILURE, and anything else gives TASK_ERROR; the error still reaches the subscriber
        // afterwards.
        return Observable.fromCallable(() -> buildAppTask(appInfo)).flatMap(appTask -> repository.startTask(appTask)).compose(new DownloadStateTransformer(context, downloadWrapper)).doOnError(th -> {
            Log.e("onError {},@startTask:{},{}", th.toString() + "  package:" + appInfo.getPackagename() + ",url:" + downloadWrapper.getSoftwareUrl());
            DownloadStates.DownloadState state;
            if (downloadWrapper.getCurrentState() instanceof DownloadStates.InstallState) {
                state = DownloadStates.InstallState.INSTALL_FAILURE;
            } else if (downloadWrapper.getCurrentState() instanceof DownloadStates.FetchState) {
                downloadWrapper.setErrorMsg(th.toString().split("\n")[0]);
                state = DownloadStates.FetchState.FAILURE;
            } else {
                state = DownloadStates.TaskState.TASK_ERROR;
            }
            applyStateChange(appInfo, state);
        }).map(state -> {
            // Failed downloads are reset for another attempt unless storage is full or retries are used up
            if (state == DownloadStates.TaskState.TASK_ERROR && !ErrorCode.isInsufficientStorage(downloadWrapper.getErrorCode()) && downloadWrapper.getRetryCount() < 3) {
                resetForRetry(appInfo);
            }
            // Runs even after a reset, so the state from the stream is what gets stored and
            // posted.
            applyStateChange(appInfo, state);
            return downloadWrapper;
        });
    }

    public synchronized void registerListener(DownloadStates.DownloadListener downloadListener) {
        if (listeners != null) {
            // Each listener gets a filter for types 1 and 3 plus three rules, all tied to
            // INSTALL_SUCCESS.
            TaskProperty taskProperty = new TaskProperty(new int[]{1, 3});
            taskProperty.setRules(
                    new Triple<>(4, 2, DownloadStates.InstallState.INSTALL_SUCCESS),
                    new Triple<>(0, 8, DownloadStates.InstallState.INSTALL_SUCCESS),
                    new Triple<>(0, 38, DownloadStates.InstallState.INSTALL_SUCCESS)
            );
            listeners.add(Pair.create(downloadListener, taskProperty));
        }
    }

    /**
     * Acts on the toggle from getNextState: TASK_PAUSED pauses the task, TASK_RESUME marks it
     * retrying and resumes it, and anything else, including null and CANCEL, marks it retrying and
     * only posts a UI update. For example, a task in TASK_PAUSED maps to TASK_RESUME and is
     * resumed.
     */
    public final void dispatchTask(AppInfo appInfo) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        DownloadStates.DownloadState nextState = getNextState(appInfo.getDownloadWrapper());
        if (nextState != null && nextState == DownloadStates.TaskState.TASK_PAUSED) {
            pauseDownload(appInfo).subscribe(result -> Log.e("DownloadTaskFactory", "pause result:" + downloadWrapper),
                    th -> Log.e("DownloadTaskFactory", "pause onError:{}" + th));
        } else if (nextState == null || nextState != DownloadStates.TaskState.TASK_RESUME) {
            addToRetrying(appInfo);
            postStateUpdate(appInfo);
        } else {
            addToRetrying(appInfo);
            resumeTask(appInfo);
        }
    }

    public void removeDownloadFile(AppInfo appInfo) {
        // Deletes the apk path built from package name and version name; the result of delete is
        // ignored.
        File file = new File(DownloadHelper.apkFilePath(this.context, appInfo.getPackagename(), appInfo.getVersionName()));
        file.delete();
    }

    /**
     * Does nothing when the task has no wrapper; otherwise the work runs later on the main thread.
     */
    public void postStateUpdate(AppInfo appInfo) {
        final DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        if (downloadWrapper != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Despite its name this holds resolveStatus' 1, 0 or -1, and the call can add
                    // the task to queuedTasks.
                    int currentTaskId = DownloadTaskManager.getTaskStatus(DownloadTaskManager.this, appInfo);
                    DownloadStates.DownloadState currentState = downloadWrapper.getCurrentState();
                    // A task that may proceed but is no longer in an active state is dropped from
                    // the resumable or waiting set.
                    if (currentTaskId == 1 && !DownloadStates.isActive(currentState)) {
                        removeFromResumableOrWaiting(appInfo.getPackagename());
                    }
                    currentState.apply(appInfo, DownloadTaskManager.this, currentTaskId, getDialogCallback(DownloadTaskManager.this));
                    handleState(currentState, currentTaskId);
                    // A fetch failure opens the server-error dialog when a callback is set,
                    // passing whether the network is up.
                    if (currentState == DownloadStates.FetchState.FAILURE && getDialogCallback(DownloadTaskManager.this) != null&& getDialogCallback(DownloadTaskManager.this) != null) {
                        getDialogCallback(DownloadTaskManager.this).showAlertDialog(appInfo, context.getResources().getString(R.string.server_error_text_string), NetworkUtil.isNetworkAvailable(context), context.getString(R.string.confirm),true,true);
                    }
                }

                public final void handleState(DownloadStates.DownloadState state, int downloadTaskId) {

                }
            });
        }
    }

    /**
     * Loads stored tasks on the io scheduler; an empty list is kept as null and errors are only
     * logged.
     */
    public synchronized void loadCachedResults() {
        this.repository.loadAllTasks().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(list -> {
            cachedResults = list.size() <= 0 ? null : list;
        }, th -> Log.e("DownloadTaskFactory", "synchronizeDatabases:$throwable"));
    }

    public void deleteFiles(AppInfo appInfo, boolean z) {
        boolean deleteFile;
        // With an insufficient-storage error no file is deleted and the flag stays false, which
        // leads to the media scan below.
        if (appInfo.getDownloadWrapper().getErrorCode() == ErrorCode.INSTALL_FAILED_INSUFFICIENT_STORAGE) {
            deleteFile = false;
        } else {
            deleteFile = deleteFile(appInfo.getDestFile(this.context), z);
            // Also deletes the paired file: a path ending in .patch has every ".patch" removed,
            // any other path gets ".patch" appended, so "a.apk" pairs with "a.apk.patch" and back.
            boolean deleteFile2 = deleteFile(appInfo.getDestFile(this.context) != null && appInfo.getDestFile(this.context).endsWith(".patch") ? appInfo.getDestFile(this.context).replace(".patch", "") : appInfo.getDestFile(this.context) + ".patch", z);
        }
        // The scan runs whenever the main file's delete reports false.
        if (!deleteFile) {
            scanMediaFile(this.context, appInfo.getDestFile(this.context));
        }
    }

    /**
     * Runs inside fromCallable, at subscription time. It sets the destination path first, then
     * builds the task from package, version code and the download URL, adds name, version name and
     * the mobile-data flag, and only when download info is present adds the content length, usage
     * size and backup URLs.
     */
    public final AppTask buildAppTask(AppInfo appInfo) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        int versionCode = appInfo.getVersionCode();
        String versionName = appInfo.getVersionName();
        appInfo.setDestFile("" + DownloadHelper.config.getApkPath(this.context, appInfo.getPackagename(), versionName));
        AppTask appTask = new AppTask(appInfo.getPackagename(), versionCode, downloadWrapper.getDownloadInfo().download_url);
        appTask.setName(appInfo.getApp_name()).setVersionN(versionName);
        appTask.setAllowMobileData(downloadWrapper.isAllowMobileDownload());
        if (downloadWrapper.mDownloadInfo != null) {
            appTask.checkContentLength(downloadWrapper.mDownloadInfo.size).checkUsageSize(downloadWrapper.mDownloadInfo.usage_size).setBackupUrls(downloadWrapper.mDownloadInfo.getAllDownloadUrlEx());
        }
        return appTask;
    }

    public boolean deleteFile(String str, boolean z) {
        return false;
    }

    /**
     * Only progress listeners are called, and only when the task's property matches the listener's
     * filter or the filter accepts one of the task's types.
     */
    public synchronized void notifyProgress(AppInfo appInfo) {
        Iterator<Pair<DownloadStates.DownloadListener, TaskProperty>> it = this.listeners.iterator();
        while (it.hasNext()) {
            Pair<DownloadStates.DownloadListener, TaskProperty> next = it.next();
            if (next.first instanceof DownloadStates.ProgressListener) {
                if (appInfo.getDownloadWrapper().getTaskProperty().matches(next.second) || matchesTaskProperty(next.second, appInfo.getDownloadWrapper())) {
                    ((DownloadStates.ProgressListener) next.first).onDownloadProgress(appInfo);
                }
            }
        }
    }

    /**
     * Same matching as notifyProgress, but calls onDownloadStateChanged.
     */
    public synchronized void notifyStateChanged(AppInfo appInfo) {
        Iterator<Pair<DownloadStates.DownloadListener, TaskProperty>> it = this.listeners.iterator();
        while (it.hasNext()) {
            Pair<DownloadStates.DownloadListener, TaskProperty> next = it.next();
            if (next.first instanceof DownloadStates.ProgressListener) {
                if (appInfo.getDownloadWrapper().getTaskProperty().matches(next.second) || matchesTaskProperty(next.second, appInfo.getDownloadWrapper())) {
                    ((DownloadStates.ProgressListener) next.first).onDownloadStateChanged(appInfo);
                }
            }
        }
    }

    /**
     * Same matching, restricted to fetch listeners.
     */
    public synchronized void notifyFetchStateChanged(AppInfo appInfo) {
        Iterator<Pair<DownloadStates.DownloadListener, TaskProperty>> it = this.listeners.iterator();
        while (it.hasNext()) {
            Pair<DownloadStates.DownloadListener, TaskProperty> next = it.next();
            if (next.first instanceof DownloadStates.FetchListener) {
                if (appInfo.getDownloadWrapper().getTaskProperty().matches(next.second) || matchesTaskProperty(next.second, appInfo.getDownloadWrapper())) {
                    ((DownloadStates.FetchListener) next.first).onFetchStateChange(appInfo);
                }
            }
        }
    }

    /**
     * Returns the queued entry with the same package name, or the argument itself when none
     * exists, so callers may go on with a different AppInfo instance; TextUtils.equals also
     * compares null names.
     */
    public final synchronized AppInfo findExistingTask(AppInfo appInfo) {
        for (AppInfo next : this.queuedTasks) {
            if (TextUtils.equals(next.getPackagename(), appInfo.getPackagename())) {
                return next;
            }
        }
        return appInfo;
    }

    /**
     * Returns the live set, so changes made by callers affect the manager.
     */
    public CopyOnWriteArraySet<AppInfo> getQueuedTasks() {
        return this.queuedTasks;
    }

    /**
     * Counts entries in the retrying set; addToRetrying keeps at most one per package.
     */
    public int getRetryingCount() {
        return retryingTasks.size();
    }

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public void downloadFile(final AppInfo appInfo) {
        appInfo.setDestFile(new File(DownloadHelper.apkFilePath(this.context, appInfo.getPackagename(), appInfo.getVersionName())).getPath());
        this.repository.startTask(new AppTask(appInfo.getPackagename(), appInfo.getVersionCode(), new File(appInfo.getDestFile(this.context)))).compose(new DownloadStateTransformer(this.context, appInfo.getDownloadWrapper())).subscribe(new Consumer<DownloadStates.DownloadState>() {

            @Override
            public void accept(DownloadStates.DownloadState state) {
                DownloadTaskManager.dispatchStateChange(DownloadTaskManager.this, appInfo, state);
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable th) {
                StringBuilder sb = new StringBuilder();
                sb.append("onError {},@startTask:{},{}");
                sb.append(th.toString());
                sb.append(appInfo.getPackagename());
                sb.append(appInfo.getDownloadWrapper().getSoftwareUrl());
                Log.e("DownloadTaskFactory", sb.toString());
            }
        });
    }

    /**
     * Same matching, restricted to install listeners.
     */
    public synchronized void notifyInstallStateChanged(AppInfo appInfo) {
        Iterator<Pair<DownloadStates.DownloadListener, TaskProperty>> it = this.listeners.iterator();
        while (it.hasNext()) {
            Pair<DownloadStates.DownloadListener, TaskProperty> next = it.next();
            if (next.first instanceof DownloadStates.InstallListener) {
                if (appInfo.getDownloadWrapper().getTaskProperty().matches(next.second) || matchesTaskProperty(next.second, appInfo.getDownloadWrapper())) {
                    ((DownloadStates.InstallListener) next.first).onInstallStateChange(appInfo);
                }
            }
        }
    }

    /**
     * True when the filter accepts any one of the wrapper's types under its mode and current
     * state; a wrapper with no types gives false.
     */
    public final boolean matchesTaskProperty(TaskProperty taskProperty, DownloadWrapper downloadWrapper) {
        for (int type : downloadWrapper.getTaskProperty().getTypes()) {
            if (taskProperty.accepts(type, downloadWrapper.getTaskProperty().getMode(), downloadWrapper.getCurrentState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null wrapper has no slot and a started task always keeps its own. Otherwise it counts the
     * other queued tasks that are resuming, started, fetching, fetched, created or waiting, once
     * for each of types 1 and 3 they carry, so a task with both types counts twice. With a limit
     * of 2, one other started task of type 1 gives count 1 and a slot is free; two such tasks give
     * 2 and none is free.
     */
    public boolean hasAvailableSlot(DownloadWrapper downloadWrapper) {
        if (downloadWrapper == null) {
            return false;
        }
        if (downloadWrapper.getCurrentState() == DownloadStates.TaskState.TASK_STARTED) {
            return true;
        }
        int count = 0;
        for (int type : new int[] {1, 3} ) {
            Iterator<AppInfo> it = queuedTasks.iterator();
            while (it.hasNext()) {
                DownloadWrapper downloadWrapper2 = it.next().getDownloadWrapper();
                if (downloadWrapper2 != null && downloadWrapper2 != downloadWrapper && (downloadWrapper2.getCurrentState() == DownloadStates.TaskState.TASK_RESUME || downloadWrapper2.getCurrentState() == DownloadStates.TaskState.TASK_STARTED || downloadWrapper2.getCurrentState() == DownloadStates.FetchState.FETCHING || downloadWrapper2.getCurrentState() == DownloadStates.FetchState.SUCCESS || downloadWrapper2.getCurrentState() == DownloadStates.TaskState.TASK_CREATED || downloadWrapper2.getCurrentState() == DownloadStates.TaskState.TASK_WAITING)) {
                    if (downloadWrapper2.getTaskProperty().hasType(type)) {
                        count++;
                    }
                }
            }
        }
        return count < DownloadHelper.config.getMaxThreadCount(this.context);
    }
}
