/*
 * Maps each DownloadStates.DownloadState to the DownloadWrapper fixed at construction: it passes
 * both to DownloadTaskManager.wrapWithState and returns that same wrapper instance. An input of
 * any other type fails the cast with a ClassCastException.
 */
package app.download.helper;

import com.meizu.flyme.appcenter.model.DownloadWrapper;

import io.reactivex.functions.Function;

public final class DownloadWrapperMapper implements Function {
    public final DownloadWrapper wrapper;

    public DownloadWrapperMapper(DownloadWrapper downloadWrapper) {
        this.wrapper = downloadWrapper;
    }

    @Override
    public final Object apply(Object obj) {
        DownloadStates.DownloadState downloadState = (DownloadStates.DownloadState) obj;
        DownloadWrapper downloadWrapper = this.wrapper;
        DownloadTaskManager.wrapWithState(downloadWrapper, downloadState);
        return downloadWrapper;
    }
}
