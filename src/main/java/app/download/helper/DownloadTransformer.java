/*
 * Adapts the download stream of one AppTask so that callers get results instead of errors or
 * silence. Each emitted result first passes a check: for one hard-coded package failing with a
 * shared-user or UID-change install error, its description is replaced with a reinstall hint. If
 * the upstream completes without emitting, a single failure result is emitted instead. If it
 * errors, the error is logged and turned into a single failure result with an insufficient-storage
 * or unexpected description. In both fallback paths the state is INSTALL_FAIL for install-file
 * tasks and DOWNLOAD_FAIL otherwise.
 */
package app.download.helper;

import android.content.Context;
import android.util.Log;

import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.wearable.mstore.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadTransformer implements ObservableTransformer<DownloadResult, DownloadResult> {
    public final Context context;
    public final AppTask task;

    public DownloadTransformer(Context context, AppTask task) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(task, "task");
        this.context = context;
        this.task = task;
    }

    @Override
    public ObservableSource<DownloadResult> apply(Observable<DownloadResult> upstream) {
        Intrinsics.checkParameterIsNotNull(upstream, "upstream");
        Observable described = upstream.doOnNext(new Consumer<DownloadResult>() {
            @Override
            public final void accept(DownloadResult downloadResult) {
                // Both conditions must hold: the error code is one of the two install codes and
                // the package equals the literal. The result is changed in place and still
                // emitted.
                if ((downloadResult.getErrorCode() == ErrorCode.INSTALL_FAILED_SHARED_USER_INCOMPATIBLE || downloadResult.getErrorCode() == ErrorCode.INSTALL_FAILED_UID_CHANGED) && Intrinsics.areEqual("com.meizu.mcare", downloadResult.getPkg())) {
                    downloadResult.setErrorDes(context.getString(R.string.uninstall_to_reinstall));
                }
            }

        });
        // Runs only when the upstream completes with no items; the errorMsg marker tells this case
        // apart from the error path, and no error code is set here.
        Observable withFallback = described.switchIfEmpty(new ObservableSource<DownloadResult>() {
            @Override
            public final void subscribe(Observer<? super DownloadResult> observer) {
                Intrinsics.checkParameterIsNotNull(observer, "it");
                SessionState sessionState = DownloadTransformer.this.getTask().getMode() == AppTask.MODE_INSTALL_FILE ? SessionState.INSTALL_FAIL : SessionState.DOWNLOAD_FAIL;
                DownloadResult result = new DownloadResult(DownloadTransformer.this.getTask().getPackageName(), DownloadTransformer.this.getTask().getVersion(), sessionState);
                result.setErrorMsg("empty@AppDownloadHelper");
                result.setErrorDes(DownloadTransformer.this.getContext().getString(R.string.unexpected_exception));
                Observable.just(result).subscribe(observer);
            }
        });
        // Catches errors from the upstream and from the description step above, since both sit
        // before this operator; the stream then emits one result and completes.
        Observable resumed = withFallback.onErrorResumeNext(new Function<Throwable, ObservableSource<? extends DownloadResult>>() {
            @Override
            public final Observable<DownloadResult> apply(Throwable error) {
                Intrinsics.checkParameterIsNotNull(error, "it");
                StringBuilder logLine = new StringBuilder("onError:");
                logLine.append(error);
                logLine.append(" @start(");
                logLine.append(DownloadTransformer.this.getTask());
                String suffix = ")";
                logLine.append(suffix);
                Log.e("AppDownloadHelper", logLine.toString());
                SessionState sessionState = DownloadTransformer.this.getTask().getMode() == AppTask.MODE_INSTALL_FILE ? SessionState.INSTALL_FAIL : SessionState.DOWNLOAD_FAIL;
                DownloadResult result = new DownloadResult(DownloadTransformer.this.getTask().getPackageName(), DownloadTransformer.this.getTask().getVersion(), sessionState);
                String message = error.getMessage();
                if (message != null) {
                    String noSpace = "not enough space";
                    // The match is case-sensitive because ignoreCase is false: a message such as
                    // write failed: not enough space maps to INSUFFICIENT_STORAGE, while Not
                    // Enough Space falls through to UNEXPECTED.
                    if (StringsKt.contains(message, noSpace, false)) {
                        result.setErrorCode(ErrorCode.INSUFFICIENT_STORAGE);
                        result.setErrorDes(DownloadTransformer.this.getContext().getString(R.string.insufficient_storage));
                        result.setErrorMsg(error.getMessage());
                        return Observable.just(result);
                    }
                }
                String errorMessage = error.getMessage();
                // Falls back to toString when the throwable has no message; for example, a bare
                // NullPointerException gives java.lang.NullPointerException.
                result.setErrorMsg(errorMessage == null ? error.toString() : errorMessage);
                result.setErrorDes(DownloadTransformer.this.getContext().getString(R.string.unexpected_exception));

                result.setErrorCode(ErrorCode.UNEXPECTED);
                return Observable.just(result);
            }

        });
        Intrinsics.checkExpressionValueIsNotNull(resumed, "upstream.doOnNext {\n    \u2026e.just(result)\n        })");
        return resumed;
    }

    public final Context getContext() {
        return this.context;
    }

    public final AppTask getTask() {
        return this.task;
    }

}
