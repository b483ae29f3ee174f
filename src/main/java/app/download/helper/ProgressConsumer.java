package app.download.helper;

import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.SessionState;

import d.b.b0.f_2;

/**
 * Only DOWNLOADING results update the shared holder; other states leave the last value. Progress
 * is kept in tens, e.g. 57 becomes 5.
 */
public final class ProgressConsumer<T> implements f_2<DownloadResult> {
    public final e.f0.d.u progressRef;

    public ProgressConsumer(e.f0.d.u progressRef) {
        this.progressRef = progressRef;
    }

    @Override
    public final void accept(DownloadResult downloadResult) {
        if (downloadResult.getMState() == SessionState.DOWNLOADING) {
            int progress = downloadResult.getProgress() / 10;
            int previous = this.progressRef.c;
            // remember the current progress step
            this.progressRef.c = downloadResult.getProgress() / 10;
        }
    }

}
