/*
 * Downloads a session's URL into the session's file, resuming from the bytes already on disk, and
 * reports progress and outcome through a ResultPublisher. start() marks the task running and
 * returns the publisher's observable. Subscribing to it runs startSync, which either reports
 * completion at once or opens a stream through HttpInputStreamReader and hands it to writeToFile
 * on an io scheduler thread. An IOException while writing waits for a pause or stop signal, then
 * may reconnect with a configured wait and retry limit. pause() and stop() call the publisher and
 * notify lockInterrupted so that waiting threads wake early.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meizu.flyme.appstore.appmanager.R;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SessionDownloader implements ITask {

    public static final String TAG = "SessionDownloader";

    /**
     * Bytes read per loop pass in writeToFile, 64 KiB.
     */
    public static final int bufferSize = 65536;

    public final Context mContext;

    public final Session mSession;

    public final ResultPublisher mPublisher;

    public final HttpInputStreamReader mStreamReader;

    /**
     * Monitor for the timed waits in retryDownload and waitInterruptSignal; pause() and stop()
     * notify it.
     */
    public final Object lockInterrupted;

    public boolean isRunning;

    /**
     * Reconnect count, raised only in retryDownload after a full wait and compared with the
     * configured maximum.
     */
    public int downloadRetryCount;

    public SessionDownloader(Context context, Session session) {
        mContext = context;
        mSession = session;
        lockInterrupted = new Object();
        mPublisher = new ResultPublisher(mSession);
        mStreamReader = new HttpInputStreamReader(mContext, mPublisher);
    }

    private final void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) { }
        }
    }

    /**
     * An install-file session is never treated as interrupted; any other type counts as
     * interrupted only while PAUSED or CANCELED.
     */
    private final boolean isInterrupted() {
        return mSession.getType() != AppTask.MODE_INSTALL_FILE
                && (mSession.getState() == SessionState.PAUSED || mSession.getState() == SessionState.CANCELED);
    }

    /**
     * Returns false without waiting if the session is interrupted or the retry limit is reached,
     * and true without reconnecting if it is interrupted during the wait.
     * The count is never reset here, so with a maximum of 3, this downloader reconnects at most
     * three times in its whole lifetime.
     */
    private final boolean retryDownload(Throwable throwable) {
        if (!isInterrupted()
                && downloadRetryCount < XmlConfigs.Companion.from(mContext).getMaxTaskRetryCount()) {
            int seconds = XmlConfigs.Companion.from(mContext).getRetryWaitSeconds();
            mPublisher.publishConnecting(seconds,
                    mContext.getString(R.string.network_reconnecting),
                    throwable.getMessage() != null ? throwable.getMessage() : "");
            // wait before reconnecting; pause() and stop() wake this up early
            synchronized (lockInterrupted) {
                try {
                    // The config gives seconds and wait takes milliseconds, so a value of 5 waits
                    // up to 5000 ms.
                    lockInterrupted.wait(seconds * 1000);
                } catch (InterruptedException ve) {
                }
            }
            // a pause or stop during the wait ends the retry without reconnecting
            if (isInterrupted()) {
                return true;
            }
            downloadRetryCount++;
            // Reconnecting runs startSync again on this thread, and the true return keeps
            // waitInterruptSignal from reporting the error.
            startSync();
            return true;
        }

        return false;
    }

    @SuppressLint("CheckResult")
    private final void startSync() {
        // The count follows the file on disk, which the resume offset is taken from, so completion
        // is still seen when the stored count lags the file.
        mSession.setCurrentSize(mSession.getFile().exists() ? mSession.getFile().length() : 0L);
        // Requiring a size above zero stops an empty file with an unknown total of 0 from counting
        // as finished.
        if (mSession.getCurrentSize() > 0 && mSession.getCurrentSize() == mSession.getTotalSize()) {
            mPublisher.onDownloadSuccess();
            mPublisher.onCompleted();
        } else {
            File file = mSession.getFile();
            File directory = file.getParentFile();
            if (!directory.exists()) {
                directory.mkdirs();
            }

            long existLength = 0L;
            // Set to 1 only when a non-empty file exists, so the write opens in append mode only
            // when there are bytes to resume after.
            byte append = 0;
            if (file.exists()) {
                // This length is also the offset the reader resumes from: with 3000 bytes on disk,
                // reading starts at offset 3000 and new bytes go after them.
                existLength = file.length();
                if (existLength > 0) {
                    append = 1;
                }
            }

            final boolean finalAppend =  append > 0;
            mStreamReader.readInputStream(mSession.getUrl() != null ? mSession.getUrl() : "", existLength)
                    .doOnSubscribe(new Consumer<Disposable>() {
                               @Override
                               public final void accept(Disposable it) {
                                   mPublisher.onStarted();
                               }
                           }
                    )
                    .subscribe(
                            new Consumer<InputStream>() {
                                @Override
                                public final void accept(final InputStream stream) {
                                    // The blocking copy loop runs on an io thread instead of the
                                    // thread that delivered the stream.
                                    Schedulers.io().scheduleDirect(new Runnable() {
                                        @Override
                                        public final void run() {
                                            writeToFile(stream, finalAppend);
                                        }
                                    });
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public final void accept(Throwable throwable) {
                                    LogUtil.e(TAG, throwable.toString());
                                    // A failure to open the stream is reported straight away; only
                                    // IOExceptions during writing reach the retry path.
                                    mPublisher.onError(throwable);
                                }
                            }
                    );
        }
    }

    /**
     * Waits up to 5 s, unless already interrupted, so a pause or stop racing with the failure can
     * settle first. If the session is then interrupted, the error is dropped. Otherwise a retry is
     * tried, and onError fires only when retryDownload declines.
     */
    private final void waitInterruptSignal(Throwable throwable) {
        if (!isInterrupted()) {
            synchronized (lockInterrupted) {
                try {
                    lockInterrupted.wait(5000);
                } catch (InterruptedException ve) {
                }
            }
        }

        if (!isInterrupted() && !retryDownload(throwable)) {
            mPublisher.onError(throwable);
        }
    }

    /**
     * Copies the stream into the session file in buffer-sized chunks and advances the session's
     * current size as it goes.
     */
    final void writeToFile(InputStream stream, boolean append) {
        FileOutputStream fileOutputStream = null;
        File file = mSession.getFile();
        File directory = file.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        try {
            fileOutputStream = new FileOutputStream(file, append);
            int read;
            long progressUpdatedTime = 0L;
            byte[] buffer = new byte[bufferSize];
            while ((read = stream.read(buffer)) != -1) {
                // stop writing as soon as the session is paused or canceled
                if (mSession.getState() == SessionState.PAUSED
                        || mSession.getState() == SessionState.CANCELED) {
                    // The partial file stays on disk, and the next startSync resumes from its
                    // length.
                    break;
                }

                fileOutputStream.write(buffer, 0, read);
                // The count started at the file length in startSync, so it runs cumulatively: 3000
                // on disk plus a full buffer gives 68536.
                mSession.setCurrentSize(mSession.getCurrentSize() + read);
                // publish progress at most once per second
                if (System.currentTimeMillis() - progressUpdatedTime > 1000) {
                    mPublisher.onDownloading();
                    progressUpdatedTime = System.currentTimeMillis();
                }
            }

            // If the stream ends short of the total or the loop broke on a pause, nothing is
            // published here.
            if (mSession.getCurrentSize() > 0 && mSession.getCurrentSize() == mSession.getTotalSize()) {
                mPublisher.onDownloadSuccess();
                mPublisher.onCompleted();
            }
        } catch(IOException io) {
            // I/O failures go through the wait-and-retry path, while a SecurityException is
            // reported at once.
            waitInterruptSignal(io);
        } catch(SecurityException se) {
            mPublisher.onError(se);
        } finally {
            // Runs after any retry has returned, so the old stream and file handle are released
            // even when a new download has started.
            close(stream);
            close(fileOutputStream);
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (Boolean.valueOf(isRunning)) {
            return isRunning;
        }
    }

    @Override
    public Session getSession() {
        return mSession;
    }

    @Override
    public Observable<Session> listen() {
        return mPublisher.getObservable();
    }

    @Override
    public synchronized Single<Session> pause() {
        // The write loop sees the pause through the session state on its next chunk, while notify
        // wakes one thread blocked in a retry wait.
        mPublisher.onPaused();
        synchronized (lockInterrupted) {
            lockInterrupted.notify();
        }

        // Completes with the last session the publisher emits before its observable completes, or
        // mSession if nothing was emitted.
        return mPublisher.getObservable()
                .takeLast(1)
                .single(mSession);
    }

    @Override
    public synchronized Observable<Session> start() {
        // A terminated session completes at once with itself, without touching the network or
        // isRunning.
        if (mSession.isTerminated()) {
            mPublisher.onCompleted();
            return Observable.just(mSession);
        } else {
            synchronized (Boolean.valueOf(isRunning)) {
                isRunning = true;
            }

            // No download happens until the returned observable is subscribed, and each
            // subscription calls startSync.
            return mPublisher.getObservable()
                    .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public final void accept(Disposable it) {
                                    startSync();
                                }
                            }
                    )
                    .doOnTerminate(new Action() {
                                @Override
                                public final void run() {
                                    // Runs on completion or error, clearing the running flag and
                                    // letting the stream reader end its work.
                                    synchronized (Boolean.valueOf(isRunning)) {
                                        isRunning = false;
                                        mStreamReader.onTerminated();
                                    }
                                }
                            }
                    );
        }
    }

    @Override
    public synchronized Single<Session> stop() {
        // Like pause(), this relies on the state check in the write loop and the notify below to
        // stop work promptly.
        mPublisher.onStopped();
        synchronized (lockInterrupted) {
            lockInterrupted.notify();
        }

        return mPublisher.getObservable()
                .takeLast(1)
                .single(mSession);
    }
}
