package app.download.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import app.watch.update.BaseUpdateActivity;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The states a download task passes through, and the step each state takes when
 * DownloadTaskManager.postStateUpdate hands it the task: not installed -> fetching the download
 * address -> fetched -> (waiting for a slot) -> task created/started -> completed -> installing ->
 * installed, with paused, error and failure branches. A task whose package is in the retrying set
 * was asked to run (a press, a retry); only such a task is started again from an idle, error or
 * failure state.
 */
public final class DownloadStates {

    public interface DownloadState {
        /**
         * @param taskStatus DownloadTaskManager.resolveStatus: 1 the task may proceed, 0 it has
         *                   already started, -1 another entry of the same package is queued
         */
        void apply(AppInfo appInfo, DownloadTaskManager manager, int taskStatus, BaseUpdateActivity dialogCallback);
    }

    public enum InstallStatus implements DownloadState {
        NOT_INSTALL;

        @Override
        public void apply(AppInfo appInfo, DownloadTaskManager manager, int taskStatus, BaseUpdateActivity dialogCallback) {
            manager.notifyStateChanged(appInfo);
            if (taskStatus == 1 && isRequested(appInfo, manager)) {
                fetch(appInfo, manager);
            }
        }
    }

    public enum FetchState implements DownloadState {
        FETCHING, SUCCESS, FAILURE, CANCEL;

        @Override
        public void apply(AppInfo appInfo, DownloadTaskManager manager, int taskStatus, BaseUpdateActivity dialogCallback) {
            manager.notifyFetchStateChanged(appInfo);
            if (taskStatus != 1) {
                return;
            }
            if (this == SUCCESS) {
                // The address is known: start at once when a slot is free, else wait for one.
                if (manager.hasAvailableSlot(appInfo.getDownloadWrapper())) {
                    manager.startIfNotRunning(appInfo);
                } else {
                    manager.addToWaiting(appInfo);
                    manager.applyStateChange(appInfo, TaskState.TASK_WAITING);
                }
            } else if (this == FAILURE && isRequested(appInfo, manager)) {
                fetch(appInfo, manager);
            }
        }
    }

    public enum TaskState implements DownloadState {
        TASK_CREATED, TASK_WAITING, TASK_STARTED, TASK_PAUSED, TASK_RESUME, TASK_COMPLETED, TASK_ERROR, TASK_REMOVED;

        @Override
        public void apply(AppInfo appInfo, DownloadTaskManager manager, int taskStatus, BaseUpdateActivity dialogCallback) {
            if (this == TASK_STARTED) {
                manager.notifyProgress(appInfo);
                return;
            }
            manager.notifyStateChanged(appInfo);
            switch (this) {
                case TASK_WAITING:
                    // Waiting here (not in the app-manager's own queue): start once a slot is free.
                    if (taskStatus == 1 && manager.waitingTasks.contains(appInfo)
                            && manager.hasAvailableSlot(appInfo.getDownloadWrapper())) {
                        manager.removeFromResumableOrWaiting(appInfo.getPackagename());
                        manager.getQueuedTasks().add(appInfo);
                        manager.startIfNotRunning(appInfo);
                    }
                    break;
                case TASK_ERROR:
                    if (taskStatus == 1 && isRequested(appInfo, manager)) {
                        fetch(appInfo, manager);
                    } else {
                        startWaiting(manager);
                    }
                    break;
                case TASK_PAUSED:
                    startWaiting(manager);
                    break;
                case TASK_REMOVED:
                    manager.removeFromQueue(appInfo);
                    startWaiting(manager);
                    break;
                default:
                    break;
            }
        }
    }

    public enum InstallState implements DownloadState {
        INSTALL_START, INSTALL_SUCCESS, INSTALL_FAILURE, DELETE_START, DELETE_SUCCESS;

        @Override
        public void apply(AppInfo appInfo, DownloadTaskManager manager, int taskStatus, BaseUpdateActivity dialogCallback) {
            manager.notifyInstallStateChanged(appInfo);
            if (this == INSTALL_SUCCESS) {
                // Done: the next press of this package starts a new task.
                manager.removeFromQueue(appInfo);
                startWaiting(manager);
            } else if (this == INSTALL_FAILURE) {
                if (taskStatus == 1 && isRequested(appInfo, manager)) {
                    fetch(appInfo, manager);
                } else {
                    startWaiting(manager);
                }
            }
        }
    }

    /**
     * Not yet asked for, or back to nothing: the button offers Install or Update.
     */
    public static boolean isIdle(DownloadState state) {
        return state == null || state == InstallStatus.NOT_INSTALL || state == TaskState.TASK_REMOVED
                || state == FetchState.CANCEL;
    }

    /**
     * The download or the address fetch failed: the button offers Retry.
     */
    public static boolean isError(DownloadState state) {
        return state == TaskState.TASK_ERROR || state == FetchState.FAILURE;
    }

    /**
     * The task is over; a new request starts a new one.
     */
    public static boolean isTerminal(DownloadState state) {
        return state == TaskState.TASK_REMOVED || state == InstallState.INSTALL_SUCCESS;
    }

    /**
     * The task holds a download slot.
     */
    public static boolean isActive(DownloadState state) {
        return state == TaskState.TASK_RESUME || state == TaskState.TASK_STARTED
                || state == FetchState.FETCHING || state == FetchState.SUCCESS
                || state == TaskState.TASK_CREATED || state == TaskState.TASK_WAITING;
    }

    public static boolean isRequested(AppInfo appInfo, DownloadTaskManager manager) {
        for (AppInfo retrying : manager.retryingTasks) {
            if (retrying.getPackagename().equals(appInfo.getPackagename())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the download address from the store server: FETCHING, then SUCCESS with the
     * DownloadInfo stored on the wrapper, or FAILURE with the error's first line.
     */
    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public static void fetch(AppInfo appInfo, DownloadTaskManager manager) {
        DownloadWrapper downloadWrapper = appInfo.getDownloadWrapper();
        downloadWrapper.eraseErrorInfo();
        manager.applyStateChange(appInfo, FetchState.FETCHING);
        manager.urlFetcher.fetch(appInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadInfo -> manager.applyStateChange(appInfo, FetchState.SUCCESS), th -> {
                    Log.e("DownloadTaskFactory", "fetch onError:" + th);
                    downloadWrapper.setErrorMsg(th.toString().split("\n")[0]);
                    manager.applyStateChange(appInfo, FetchState.FAILURE);
                });
    }

    /**
     * A slot was freed: give the tasks waiting for one another look.
     */
    public static void startWaiting(DownloadTaskManager manager) {
        for (AppInfo waiting : manager.waitingTasks) {
            manager.postStateUpdate(waiting);
        }
    }

    /**
     * Any state that reaches a listener: the marker type registerListener takes.
     */
    public interface DownloadListener {
    }

    public interface ProgressListener extends DownloadListener {
        void onDownloadProgress(AppInfo appInfo);

        void onDownloadStateChanged(AppInfo appInfo);
    }

    public interface FetchListener extends DownloadListener {
        void onFetchStateChange(AppInfo appInfo);
    }

    public interface InstallListener extends DownloadListener {
        void onInstallStateChange(AppInfo appInfo);
    }
}
