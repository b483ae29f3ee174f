/*
 * Turns each DownloadResult from a download session into a task or install state, copying the
 * result and its error fields onto a DownloadWrapper along the way. apply maps the upstream
 * through toTaskState, so every emission overwrites the values the wrapper held from the previous
 * one.
 */
package app.download.helper

import android.content.Context
import app.download.helper.DownloadStates.DownloadState
import app.download.helper.DownloadStates.InstallState
import app.download.helper.DownloadStates.TaskState
import com.meizu.flyme.appcenter.model.DownloadWrapper
import com.meizu.flyme.appstore.appmanager.install.DownloadResult
import com.meizu.flyme.appstore.appmanager.install.SessionState
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class DownloadStateTransformer(context: Context, val downloadWrapper: DownloadWrapper) :
    ObservableTransformer<DownloadResult, DownloadState> {
    /**
     * The context parameter is not read here; only downloadWrapper is used by the mapping.
     */
    override fun apply(upstream: Observable<DownloadResult>): ObservableSource<DownloadState> =
        upstream.map { downloadResult -> toTaskState(downloadResult, downloadWrapper) }

    companion object {
        fun toTaskState(
            downloadResult: DownloadResult,
            downloadWrapper: DownloadWrapper
        ): DownloadState {
            // The wrapper is updated before the state is chosen, so anyone reading it after an
            // emission sees the error details of that same result.
            downloadWrapper.downloadResult = downloadResult
            downloadWrapper.errorDes = downloadResult.errorDes
            downloadWrapper.errorMsg = downloadResult.errorMsg
            downloadWrapper.errorCode = downloadResult.errorCode
            // CONNECTING, STARTED and DOWNLOADING all become TASK_STARTED; for example PAUSED
            // gives TASK_PAUSED and INSTALL_FAIL gives INSTALL_FAILURE, while any SessionState
            // value not listed here falls to TASK_ERROR.
            return when (downloadResult.mState) {
                SessionState.CREATED -> TaskState.TASK_CREATED
                SessionState.WAITING -> TaskState.TASK_WAITING
                SessionState.CONNECTING -> TaskState.TASK_STARTED
                SessionState.STARTED -> TaskState.TASK_STARTED
                SessionState.DOWNLOADING -> TaskState.TASK_STARTED
                SessionState.PAUSED -> TaskState.TASK_PAUSED
                SessionState.DOWNLOAD_SUCCESS -> TaskState.TASK_COMPLETED
                SessionState.CANCELED -> TaskState.TASK_REMOVED
                SessionState.INSTALL_START -> InstallState.INSTALL_START
                SessionState.INSTALL_FAIL -> InstallState.INSTALL_FAILURE
                SessionState.INSTALL_SUCCESS -> InstallState.INSTALL_SUCCESS
                else -> TaskState.TASK_ERROR
            }
        }
    }
}
