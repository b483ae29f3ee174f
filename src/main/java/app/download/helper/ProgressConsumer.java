/*
 * Records a coarse download progress into the counter that startTask creates for each call.
 */
package app.download.helper;

import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.SessionState;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;

public final class ProgressConsumer<T> implements Consumer<DownloadResult> {
    public final Ref.IntRef progressRef;

    public ProgressConsumer(Ref.IntRef progressRef) {
        this.progressRef = progressRef;
    }

    @Override
    public final void accept(DownloadResult downloadResult) {
        // Only DOWNLOADING results update the counter; other states leave the last value, or -1 if
        // none has arrived yet. Integer division applies, so progress 47 stores 4 and progress 100
        // stores 10.
        if (downloadResult.getMState() == SessionState.DOWNLOADING) {
            // remember the current progress step
            this.progressRef.element = downloadResult.getProgress() / 10;
        }
    }

}
