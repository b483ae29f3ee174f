/*
 * Drives one install task: start() hands back the publisher's observable, and subscribing to it
 * runs startSync on an io thread, which checks space and then picks the file copy, a fresh
 * download or a resumed one. Every byte goes through writeToSession into one lazily opened
 * PackageInstaller session, and mSession's current size is the progress that all the paths read
 * and advance. In dual mode the primary writer waits on mViceLatch, joins the vice file, reads any
 * gap and then commits; the result arrives through mCommitReceiver, watched by processTimeout.
 * pause() and stop() publish through mPublisher and wake the retry wait, and each loop polls
 * isInterrupted, which reads the session state. On termination the receiver is unregistered and
 * the system session is closed.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.meizu.flyme.appstore.appmanager.R;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.FileIllegalException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.InputStreamReadException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.InputStreamSkipException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.SessionOpenException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.SessionSysException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.SessionWrittenException;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;
import com.meizu.flyme.appstore.appmanager.util.MD5Util;
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;
import com.meizu.flyme.appstore.appmanager.util.Utils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Installs a session's APK through its PackageInstaller session (Session.ID): type 1 streams it from
 * the url, resuming at the bytes already written; type 2 copies the local file. With dual Wi-Fi the
 * tail of the file from splitPosition comes over the vice Wi-Fi into viceFile and is joined in after
 * the primary block. The session is then committed, and its result must arrive within
 * INSTALL_TIMEOUT_SECONDS, else the install fails with a TimeoutException (-999).
 */
public final class SessionInstaller implements ITask {

    public static final String TAG = "SessionInstaller";

    /**
     * Seconds a committed session has to report its install result.
     */
    public static final int INSTALL_TIMEOUT_SECONDS = 120;

    /**
     * The commit status of the PackageInstaller session comes back as this broadcast.
     */
    public static final String ACTION_INSTALL_COMMIT = "com.meizu.flyme.appstore.appmanager.INSTALL_COMMIT";

    /**
     * The package manager's own failure code, sent along with EXTRA_STATUS.
     */
    public static final String EXTRA_LEGACY_STATUS = "android.content.pm.extra.LEGACY_STATUS";

    /**
     * Name of the one APK written into the PackageInstaller session.
     */
    public static final String APK_NAME = "base.apk";

    /**
     * 64 KiB, used for the buffers of the session copy, the vice read and the MD5 read.
     */
    public static final int bufferSize = 65536;

    public final Context mContext;

    public final Session mSession;

    public final ResultPublisher mPublisher;

    public final HttpInputStreamReader mStreamReader;

    public final PackageInstaller mInstaller;

    /**
     * The monitor that retryOrFail waits on between retries; pause() and stop() notify it, so a
     * pending wait ends early instead of lasting the full retry delay.
     */
    public final Object lockInterrupted;

    /**
     * Set by start() for a session that is not terminated, and cleared when the returned
     * observable terminates.
     */
    public boolean isRunning;

    /**
     * Only incremented, after each retry wait in retryOrFail, and compared there with the
     * configured maximum.
     */
    public int retryCount;

    /**
     * Counted down when the vice Wi-Fi read of this installer ends, whether it finished or not.
     */
    public CountDownLatch mViceLatch = new CountDownLatch(0);

    /**
     * Holds the subscription that processTimeout makes for the install-result wait.
     */
    public Disposable mTimeoutDisposable;

    /**
     * A single receiver registered under both the commit filter and the package-added filter, so
     * one unregister call removes both.
     */
    public BroadcastReceiver mCommitReceiver;

    /**
     * The PackageInstaller session, open from the first write until the task ends.
     */
    public PackageInstaller.Session mSysSession;

    /**
     * The stream reader gets the same publisher that listen() and start() expose.
     */
    public SessionInstaller(Context context, Session session) {
        mContext = context;
        mSession = session;
        lockInterrupted = new Object();
        mPublisher = new ResultPublisher(mSession);
        mStreamReader = new HttpInputStreamReader(mContext, mPublisher);
        mInstaller = mContext.getPackageManager().getPackageInstaller();
    }

    /**
     * Swallows IOException so that cleanup in finally blocks never replaces the exception already
     * being thrown.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) { }
        }
    }

    /**
     * Every loop and step polls this, so a pause or stop takes effect at the next buffer or step
     * boundary rather than at once.
     */
    private boolean isInterrupted() {
        return mSession.getState() == SessionState.PAUSED || mSession.getState() == SessionState.CANCELED;
    }

    /**
     * A null url becomes an empty string, so the readers never receive null.
     */
    private String getUrl() {
        return mSession.getUrl() != null ? mSession.getUrl() : "";
    }

    /**
     * Every branch below runs synchronously on this io thread, so an IOException or
     * RuntimeException they throw reaches onFailed; failures of the asynchronous HTTP reads are
     * handled in their own callbacks instead.
     */
    @SuppressLint("CheckResult")
    private void startSync() {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked first so that nothing is written to the session when the install
                    // could not fit.
                    checkUsageSpace();
                    if (mSession.getType() == AppTask.MODE_INSTALL_FILE) {
                        installFile();
                    } else if (mSession.isNewTask()) {
                        readPrimaryStreamInit();
                    } else {
                        readPrimaryStreamContinue();
                    }
                } catch (IOException | RuntimeException e) {
                    onFailed(e);
                }
            }
        });
    }

    /**
     * The message is one ExceptionTransformer reads as insufficient storage.
     */
    private void checkUsageSpace() throws IOException {
        // Only checked when a usage size was given; for example, a need of 500 MB against 300 MB
        // free throws before any work starts.
        long freeSpace = Utils.INSTANCE.getExternalStorageFreeSpace();
        if (mSession.getCheckUsageSize() > 0 && mSession.getOccupancySpace() > freeSpace) {
            throw new IOException("No space: need " + mSession.getOccupancySpace() + ", free " + freeSpace);
        }
    }

    /**
     * Errors after a pause or cancel are dropped; the stream has already ended.
     */
    private void onFailed(Throwable throwable) {
        LogUtil.e(TAG, throwable.toString());
        // A paused or canceled session has already ended its stream, so only errors of a running
        // task are published.
        if (!isInterrupted()) {
            mPublisher.onError(throwable);
        }
    }

    /**
     * Type 2: the local file, from the bytes already written.
     */
    private void installFile() throws IOException {
        File file = mSession.getFile();
        // The end of the copy is the file's length; for example, with 10,000 bytes and 4,000
        // already written, 4,000 are skipped and the last 6,000 are written.
        mSession.setTotalSize(file.length());
        mPublisher.onStarted();
        InputStream stream = new FileInputStream(file);
        try {
            long skipped = stream.skip(mSession.getCurrentSize());
            // A short skip is not retried: writing from the wrong offset would corrupt the APK, so
            // the task fails instead.
            if (skipped != mSession.getCurrentSize()) {
                throw new InputStreamSkipException("skipped " + skipped + " of " + mSession.getCurrentSize(), null);
            }
            writeToSession(stream, mSession.getTotalSize());
        } finally {
            close(stream);
        }
        // A pause during the copy returns quietly; the current size keeps the progress for the
        // next start.
        if (isInterrupted()) {
            return;
        }
        // The file ended before its length was reached, so the session cannot be complete.
        if (mSession.getCurrentSize() != mSession.getTotalSize()) {
            throw new SessionWrittenException("written " + mSession.getCurrentSize() + " of " + mSession.getTotalSize());
        }
        commit();
    }

    /**
     * A new session: with dual Wi-Fi usable and the length known, the primary stream reads only up
     * to splitPosition and the vice Wi-Fi reads the rest; otherwise the primary reads the whole file.
     */
    @SuppressLint("CheckResult")
    private void readPrimaryStreamInit() {
        XmlConfigs configs = XmlConfigs.Companion.from(mContext);
        long length = 0;
        File oldViceFile = mSession.getViceFile();
        // Example: a content length of 100,000,000 and a primary percent of 70 give a split at
        // 70,000,000, so the primary reads [0, 70M) and the vice Wi-Fi reads [70M, 100M).
        if (configs.getUseDualWifi() && mSession.needCheckContentLength()
                && NetworkStatusManager.INSTANCE.isViceWifiAvailable(mContext)) {
            mSession.setTotalSize(mSession.getCheckContentLength());
            mSession.setSplitPosition(mSession.getCheckContentLength() * configs.getPrimaryWifiPercent() / 100);
            // The total size, split and vice file must be set before readViceStream, because its
            // thread reads all three.
            mSession.setViceFile(new File(mContext.getCacheDir(), mSession.getPkg() + "_" + mSession.getVersion() + ".vice"));
            length = mSession.getSplitPosition();
            readViceStream();
        } else {
            // In single mode a vice file left over from an earlier run is deleted so that its
            // bytes are never joined in.
            mSession.setSplitPosition(0);
            mSession.setViceFile(null);
            if (oldViceFile != null) {
                oldViceFile.delete();
            }
        }
        // A length of 0 asks for the rest of the file, as in single mode; otherwise only the
        // primary block up to the split is requested.
        mStreamReader.readInputStream(getUrl(), 0, length)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable it) {
                        mPublisher.onStarted();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onFailed(throwable);
                    }
                })
                .subscribe(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream stream) {
                        // writePrimaryStream moves the copy onto another io thread, so this
                        // callback returns at once.
                        writePrimaryStream(stream);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        // onFailed has already handled the error in doOnError, so it is only
                        // logged here.
                        LogUtil.e("SessionInstaller", "readPrimaryStreamInit:" + e);
                    }
                });
    }

    /**
     * Resumes at the bytes already written: the rest of the primary block in dual mode (the vice
     * read starts again if it is not running or finished), else the rest of the file.
     */
    @SuppressLint("CheckResult")
    private void readPrimaryStreamContinue() {
        // A count of 0 means no vice read of this installer is running, so a new one starts;
        // readViceStream replaces the latch with one that is pending.
        if (mSession.isDualStreamMode() && !mSession.isViceBlockFinished() && mViceLatch.getCount() == 0) {
            readViceStream();
        }
        // The primary block is already complete, so no read is needed; the join runs on its own io
        // thread because it may block on mViceLatch.
        if (mSession.isDualStreamMode() && mSession.isPrimaryBlockFinished()) {
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        onPrimaryBlockFinished();
                    } catch (IOException | RuntimeException e) {
                        onFailed(e);
                    }
                }
            });
            return;
        }
        // Example in dual mode: a split at 70,000,000 with 52,000,000 written reads 18,000,000
        // more from offset 52M; in single mode 0 reads to the end.
        long length = mSession.isDualStreamMode() ? mSession.getSplitPosition() - mSession.getCurrentSize() : 0;
        mStreamReader.readInputStream(getUrl(), mSession.getCurrentSize(), length)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable it) {
                        mPublisher.onStarted();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onFailed(throwable);
                    }
                })
                .subscribe(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream stream) {
                        writePrimaryStream(stream);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        LogUtil.e("SessionInstaller", "readPrimaryStreamContinue:" + e);
                    }
                });
    }

    /**
     * Runs on an io thread, off the reader's callback.
     */
    private void writePrimaryStream(final InputStream stream) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dual mode stops the primary at the split point; single mode copies up to the
                    // full size.
                    long end = mSession.isDualStreamMode() ? mSession.getSplitPosition() : mSession.getTotalSize();
                    writeToSession(stream, end);
                    if (isInterrupted()) {
                        return;
                    }
                    // The stream ended short of its block, which is treated like a broken read and
                    // resumed from the bytes written.
                    if (mSession.getCurrentSize() < end) {
                        retryOrFail(new SessionWrittenException("stream ended at " + mSession.getCurrentSize() + " of " + end));
                        return;
                    }
                    onPrimaryBlockFinished();
                } catch (InputStreamReadException e) {
                    // The wrapped cause is passed on, so that the reconnect message shows the real
                    // network error.
                    retryOrFail(e.getCause() != null ? e.getCause() : e);
                } catch (IOException | RuntimeException e) {
                    // Failures of the session itself, such as opening or syncing, are not retried.
                    onFailed(e);
                } finally {
                    close(stream);
                }
            }
        });
    }

    /**
     * A read that broke off is resumed from the bytes written, after the configured wait, up to the
     * configured count for this installer's life.
     */
    private void retryOrFail(Throwable throwable) {
        // A pause or cancel drops the retry and publishes nothing.
        if (isInterrupted()) {
            return;
        }
        XmlConfigs configs = XmlConfigs.Companion.from(mContext);
        // Example: a maximum of 3 and a wait of 5 gives three resumes, each after up to 5 seconds,
        // and the fourth failure ends the task.
        if (retryCount < configs.getMaxTaskRetryCount()) {
            int seconds = configs.getRetryWaitSeconds();
            mPublisher.publishConnecting(seconds, mContext.getString(R.string.network_reconnecting),
                    throwable.getMessage() != null ? throwable.getMessage() : "");
            synchronized (lockInterrupted) {
                try {
                    lockInterrupted.wait(seconds * 1000L);
                } catch (InterruptedException ignored) {
                }
            }
            retryCount++;
            // The wait may have been ended by a pause or stop, so the state is checked again
            // before reading; the resume runs on this same thread.
            if (!isInterrupted()) {
                readPrimaryStreamContinue();
            }
        } else {
            onFailed(throwable);
        }
    }

    /**
     * In dual mode the vice block is joined in once its read has ended; what it lacks is then read
     * over the primary stream. A complete file is committed.
     */
    private void onPrimaryBlockFinished() throws IOException {
        if (mSession.isDualStreamMode()) {
            try {
                // Waits until the vice read has ended; a read that failed or stopped early leaves
                // a shorter vice file, which is joined as it is.
                mViceLatch.await();
            } catch (InterruptedException ignored) {
            }
            if (isInterrupted()) {
                return;
            }
            joinViceBlock();
            if (isInterrupted()) {
                return;
            }
        }
        // Example: with a split at 70M and a vice file of 20M of its 30M, the session holds 90M of
        // 100M after the join, so the last 10M are read over the primary stream, now in single
        // mode.
        if (mSession.getCurrentSize() < mSession.getTotalSize()) {
            readPrimaryStreamContinue();
            return;
        }
        commit();
    }

    /**
     * Writes viceFile into the session at splitPosition and leaves the session in single-stream
     * mode, its current size counting the joined bytes.
     */
    private void joinViceBlock() throws IOException {
        File viceFile = mSession.getViceFile();
        long viceSize = mSession.getViceFileSize();
        // The vice state is cleared before writing, so a join that fails part way is never
        // repeated; the resume then reads from the current size in single mode.
        mSession.setViceFile(null);
        mSession.setSplitPosition(0);
        try {
            // An empty or missing vice block writes nothing, but a vice file that exists is still
            // deleted below.
            if (viceSize > 0) {
                InputStream stream = new FileInputStream(viceFile);
                try {
                    // The end is the current size plus the vice bytes, so writing continues where
                    // the primary block stopped.
                    writeToSession(stream, mSession.getCurrentSize() + viceSize);
                } finally {
                    close(stream);
                }
            }
        } finally {
            if (viceFile != null) {
                viceFile.delete();
            }
        }
    }

    /**
     * Reads the file from splitPosition plus the bytes already in viceFile over the vice Wi-Fi.
     * A failure is only logged: the primary stream reads what is missing.
     */
    private void readViceStream() {
        // Each vice read gets a fresh latch; the local copy makes sure the finally block counts
        // down this read's latch even if a later call has already replaced the field.
        mViceLatch = new CountDownLatch(1);
        final CountDownLatch latch = mViceLatch;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                InputStream stream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File viceFile = mSession.getViceFile();
                    // A resumed vice read appends to its file, so it asks for the bytes after
                    // those kept; for example, a split at 70M with 12M saved starts at 82M.
                    long position = mSession.getSplitPosition() + mSession.getViceFileSize();
                    ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Blocks this io thread until the vice connection is open.
                    stream = new ViceWifiStreamReader(manager).getInputStream(getUrl(), position).blockingGet();
                    fileOutputStream = new FileOutputStream(viceFile, true);
                    byte[] buffer = new byte[bufferSize];
                    // The remaining count caps the file at the total size; the last read is
                    // trimmed to fit, for example 65,536 read with 1,000 remaining writes 1,000.
                    long remaining = mSession.getTotalSize() - position;
                    int read;
                    while (remaining > 0 && !isInterrupted() && (read = stream.read(buffer)) != -1) {
                        int count = (int) Math.min(read, remaining);
                        fileOutputStream.write(buffer, 0, count);
                        remaining -= count;
                    }
                } catch (Exception e) {
                    // Vice failures never fail the task; the join takes what was saved and the
                    // primary reads the rest.
                    LogUtil.e(TAG, "readViceStream:" + e);
                } finally {
                    close(stream);
                    close(fileOutputStream);
                    // Counted down in every case, so onPrimaryBlockFinished never waits forever on
                    // a vice read that failed.
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent callers share one system session, which is reused for every
     * write, the MD5 read and the commit; open failures become SessionOpenException.
     */
    private synchronized PackageInstaller.Session openSession() throws SessionOpenException {
        if (mSysSession == null) {
            try {
                mSysSession = mInstaller.openSession(mSession.getID());
            } catch (IOException | SecurityException e) {
                throw new SessionOpenException(e);
            }
        }
        return mSysSession;
    }

    /**
     * The field is cleared so that a later start opens the session again.
     */
    private synchronized void closeSession() {
        close(mSysSession);
        mSysSession = null;
    }

    /**
     * Copies the stream into the install session from the current size up to end, publishing
     * progress at most once a second, and stops early once the session is paused or canceled. A
     * failed read comes out as InputStreamReadException, a failed sync as SessionSysException.
     */
    private void writeToSession(InputStream stream, long end) throws IOException {
        PackageInstaller.Session session = openSession();
        OutputStream out = null;
        try {
            long offset = mSession.getCurrentSize();
            // The write begins at the current size with the block's length; for example, 4,000
            // written with an end of 10,000 writes 6,000 bytes at offset 4,000, and -1 is passed
            // when the length is unknown.
            out = session.openWrite(APK_NAME, offset, end > offset ? end - offset : -1);
            byte[] buffer = new byte[bufferSize];
            long progressUpdatedTime = 0L;
            while (mSession.getCurrentSize() < end && !isInterrupted()) {
                int read;
                try {
                    // Each read is limited to both the buffer and what is left before end, so the
                    // copy never goes past its block.
                    read = stream.read(buffer, 0, (int) Math.min(buffer.length, end - mSession.getCurrentSize()));
                } catch (IOException e) {
                    throw new InputStreamReadException(e);
                }
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                // The size advances after each write, so a pause keeps exact progress for
                // resuming.
                mSession.setCurrentSize(mSession.getCurrentSize() + read);
                // progressUpdatedTime starts at 0, so the first chunk always publishes progress.
                if (System.currentTimeMillis() - progressUpdatedTime > 1000) {
                    mPublisher.onDownloading();
                    progressUpdatedTime = System.currentTimeMillis();
                }
            }
            try {
                // The sync also runs after a pause or a short stream, so the bytes counted in the
                // current size are on disk before the next resume.
                session.fsync(out);
            } catch (IOException e) {
                throw new SessionSysException(e);
            }
        } finally {
            close(out);
        }
    }

    /**
     * Checks the MD5 when one is expected, then commits; the result comes to mCommitReceiver.
     */
    private void commit() throws IOException {
        if (mSession.needCheckMD5()) {
            // A type 2 task hashes its own file; the other types hash what was written into the
            // session.
            String md5 = mSession.getType() == AppTask.MODE_INSTALL_FILE
                    ? MD5Util.getFileMD5HexString(mSession.getFile().getAbsolutePath()) : readSessionMD5();
            mSession.setMD5(md5);
            // Hex case may differ between the server and MD5Util, so the comparison ignores case;
            // a mismatch propagates to the caller, which hands it to onFailed.
            if (!md5.equalsIgnoreCase(mSession.getCheckMD5())) {
                throw new FileIllegalException("md5 is illegal,expect:" + mSession.getCheckMD5() + ",file:" + md5);
            }
        }
        mPublisher.onInstallStart();
        // The receiver and the timeout watch are set up before the commit so that a result coming
        // back at once is not missed.
        registerCommitReceiver();
        processTimeout();
        openSession().commit(createCommitSender());
    }

    private String readSessionMD5() throws IOException {
        PackageInstaller.Session session = openSession();
        InputStream stream = null;
        try {
            stream = session.openRead(APK_NAME);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return MD5Util.byteArrayToHexString(digest.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wrapped so that callers handle a single exception type.
            throw new IOException(e);
        } finally {
            close(stream);
        }
    }

    private IntentSender createCommitSender() {
        // The explicit package limits delivery to this app, and the session id lets the receiver
        // ignore other sessions' results.
        Intent intent = new Intent(ACTION_INSTALL_COMMIT)
                .setPackage(mContext.getPackageName())
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, mSession.getID());
        // Using the session id as the request code keeps a separate PendingIntent for each
        // session.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // the installer fills in the status extras
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(mContext, mSession.getID(), intent, flags).getIntentSender();
    }

    /**
     * The result is the commit status of this session, or the package appearing at this version or
     * a later one; whichever comes first counts.
     */
    private void registerCommitReceiver() {
        mCommitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored unless the session is still waiting for its install, so a
                // second result after success, failure or a pause is dropped.
                if (mSession.getState() != SessionState.INSTALL_START) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    // Example: with an expected version of 120, an installed version of 121 counts
                    // as success, and 119 is ignored.
                    if (intent.getData() != null && mSession.getPkg().equals(intent.getData().getSchemeSpecificPart())
                            && getInstalledVersion() >= mSession.getVersion()) {
                        mPublisher.onInstallSuccess();
                    }
                    return;
                }
                // Other sessions commit with the same action, so their results are dropped.
                if (intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != mSession.getID()
                        || !intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
                    return;
                }
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    mPublisher.onInstallSuccess();
                } else if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        mContext.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    // The package manager's own code is preferred so that, for example, -4 maps to
                    // the insufficient storage text; without it the status itself picks the
                    // default text.
                    int code = intent.getIntExtra(EXTRA_LEGACY_STATUS, status);
                    String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    mSession.setErrorMsg(message != null ? message : "status:" + status);
                    mPublisher.onInstallFail(ErrorCode.getErrorMessage(mContext.getResources(), code), code);
                }
            }
        };
        IntentFilter commitFilter = new IntentFilter(ACTION_INSTALL_COMMIT);
        IntentFilter addedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        addedFilter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare its export state.
            mContext.registerReceiver(mCommitReceiver, commitFilter, Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(mCommitReceiver, addedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCommitReceiver, commitFilter);
            mContext.registerReceiver(mCommitReceiver, addedFilter);
        }
    }

    private void unregisterCommitReceiver() {
        if (mCommitReceiver != null) {
            try {
                // An IllegalArgumentException, thrown when the receiver is not registered, is
                // ignored so that cleanup can run more than once.
                mContext.unregisterReceiver(mCommitReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mCommitReceiver = null;
        }
    }

    private long getInstalledVersion() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mSession.getPkg(), 0);
            return PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            // -1 sits below any expected version, so a missing package never counts as installed.
            return -1;
        }
    }

    /**
     * Waits for the final install result; none within INSTALL_TIMEOUT_SECONDS fails the task with
     * the TimeoutException.
     */
    private void processTimeout() {
        // Only the two final states pass the filter, so the timer runs until one of them is
        // published.
        mTimeoutDisposable = mPublisher.getObservable()
                .filter(new Predicate<Session>() {
                    @Override
                    public final boolean test(Session it) {
                        return it.getState() == SessionState.INSTALL_FAIL || it.getState() == SessionState.INSTALL_SUCCESS;
                    }
                })
                .timeout(INSTALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Other errors already ended the task's own stream.
                        if (throwable instanceof TimeoutException) {
                            onFailed(throwable);
                        }
                    }
                })
                .subscribe(new Consumer<Session>() {
                    @Override
                    public final void accept(Session session) {
                        LogUtil.d("SessionInstaller", session.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        LogUtil.e("SessionInstaller", e.toString());
                    }
                });
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public Session getSession() {
        return mSession;
    }

    @Override
    public Observable<Session> listen() {
        return mPublisher.getObservable();
    }

    /**
     * The returned Single emits the last session state, or mSession if nothing was emitted, and it
     * only resolves once the publisher's stream completes.
     */
    @Override
    public synchronized Single<Session> pause() {
        mPublisher.onPaused();
        synchronized (lockInterrupted) {
            lockInterrupted.notify();
        }
        return mPublisher.getObservable()
                .takeLast(1)
                .single(mSession);
    }

    /**
     * Nothing is installed until the returned observable is subscribed, and each subscription
     * calls startSync again.
     */
    @Override
    public synchronized Observable<Session> start() {
        // A terminated session completes at once and emits itself without installing.
        if (mSession.isTerminated()) {
            mPublisher.onCompleted();
            return Observable.just(mSession);
        }
        isRunning = true;
        return mPublisher.getObservable()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable it) {
                        startSync();
                    }
                })
                .doOnTerminate(new Action() {
                    // The system session is closed here so that a later start reopens it and
                    // resumes from the current size.
                    @Override
                    public void run() {
                        isRunning = false;
                        mStreamReader.onTerminated();
                        unregisterCommitReceiver();
                        closeSession();
                    }
                });
    }

    /**
     * Works like pause() but publishes a stop; it also wakes a pending retry wait.
     */
    @Override
    public synchronized Single<Session> stop() {
        mPublisher.onStopped();
        synchronized (lockInterrupted) {
            lockInterrupted.notify();
        }
        return mPublisher.getObservable()
                .takeLast(1)
                .single(mSession);
    }
}
