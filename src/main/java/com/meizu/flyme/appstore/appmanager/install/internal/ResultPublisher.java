/*
 * Owns one Session and rebroadcasts that same object through a BehaviorSubject each time a state
 * method changes it, so a late subscriber receives the latest state at once. A one-second ticker
 * derives speed from the session's downloaded size, and publishConnecting adds countdown timers.
 * Both live in disposes, which is disposed when the subject terminates or when a chain from
 * getObservable terminates. Methods that complete or fail the subject end the session's stream,
 * and the subject ignores any event sent after that.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class ResultPublisher {

    public static final String TAG = "ResultPublisher";
    public final BehaviorSubject<Session> publisher;
    public final Session session;
    public final CompositeDisposable disposes;
    /**
     * Downloaded size seen at the previous tick, where 0 means no baseline has been taken yet.
     */
    public long lastSize;

    public ResultPublisher(Session session) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        this.session = session;
        this.publisher = BehaviorSubject.create();
        this.disposes = new CompositeDisposable();
        // Emitted at once so the first subscriber sees the initial state before any transition
        // happens.
        publisher.onNext(session);
        disposes.add(calculateSpeed());
        // The ticker and countdowns end with the subject too, whether or not anyone listens then.
        publisher.ignoreElements().onErrorComplete().subscribe(new Action() {
            public final void run() {
                disposes.dispose();
            }
        });
    }

    /**
     * The first tick with lastSize 0 only records a baseline. After that, speed is the growth per
     * one-second tick: 1,000,000 followed by 1,250,000 sets 250000. While the downloaded size
     * stays 0, no speed is ever set.
     */
    private Disposable calculateSpeed() {
        return Observable.interval(1, TimeUnit.SECONDS, Schedulers.io()).subscribe(new Consumer<Long>() {
            public final void accept(Long t) {
                long currentDownloadedSize;
                if (lastSize == 0L) {
                    currentDownloadedSize = session.getAllDownloadedSize();
                } else {
                    currentDownloadedSize = session.getAllDownloadedSize();
                    session.setSpeed((int) (currentDownloadedSize - lastSize));
                }
                lastSize = currentDownloadedSize;
            }
        }, new Consumer<Throwable>() {
            // Ticker errors are swallowed so they never reach the subject.
            public final void accept(Throwable e) {
            }
        });
    }

    private void clearError() {
        session.clearError();
    }

    /**
     * Subscribes on the io scheduler and delivers on the single-thread scheduler, so observers
     * receive updates one at a time in order. Termination of this chain also stops the ticker and
     * the countdowns.
     */
    public final Observable<Session> getObservable() {
        return publisher.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnNext(new Consumer<Session>() {
                    public final void accept(Session it) {
                        LogUtil.d(TAG, session.toString());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        LogUtil.e(TAG, throwable.toString());
                    }
                })
                .doOnTerminate(new Action() {
                    public final void run() {
                        LogUtil.d(TAG, "OnTerminate--->" + session);
                        disposes.dispose();
                    }
                });
    }

    /**
     * 获取 session
     */
    public final Session getSession() {
        return session;
    }

    /**
     * 完成
     */
    public final void onCompleted() {
        publisher.onComplete();
    }

    /**
     * 连接中
     * {@link SessionState#CONNECTING}
     *
     * @param errorDes errorDes
     */
    public final void onConnecting(String errorDes) {
        Intrinsics.checkParameterIsNotNull(errorDes, "errorDes");
        // clearError comes before setErrorDes so the description passed in is the one that gets
        // published.
        session.setState(SessionState.CONNECTING);
        clearError();
        session.setErrorDes(errorDes);
        publisher.onNext(session);
    }

    /**
     * 下载失败
     * {@link SessionState#DOWNLOAD_FAIL}
     *
     * @param errorDes  errorDes
     * @param errorCode errorCode
     */
    public final void onDownloadFail(String errorDes, int errorCode) {
        Intrinsics.checkParameterIsNotNull(errorDes, "errorDes");
        // Terminal: the error fields and the failed state are emitted, then the subject completes.
        session.setErrorCode(errorCode);
        session.setErrorDes(errorDes);
        session.setState(SessionState.DOWNLOAD_FAIL);
        publisher.onNext(session);
        publisher.onComplete();
    }

    /**
     * 下载成功
     * {@link SessionState#DOWNLOAD_SUCCESS}
     */
    public final void onDownloadSuccess() {
        // Not terminal, so the subject stays open for the installation states that follow.
        session.setState(SessionState.DOWNLOAD_SUCCESS);
        clearError();
        publisher.onNext(session);
    }

    /**
     * 下载中
     * {@link SessionState#DOWNLOADING}
     */
    public final void onDownloading() {
        session.setState(SessionState.DOWNLOADING);
        clearError();
        publisher.onNext(session);
    }

    /**
     * 异常
     *
     * @param e e
     */
    public final void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        // onError already terminates the subject, so the onComplete after it has no effect.
        publisher.onError(e);
        publisher.onComplete();
    }

    /**
     * 安装失败
     * {@link SessionState#INSTALL_FAIL}
     *
     * @param errorDes  errorDes
     * @param errorCode errorCode
     */
    public final void onInstallFail(String errorDes, int errorCode) {
        Intrinsics.checkParameterIsNotNull(errorDes, "errorDes");
        session.setErrorCode(errorCode);
        session.setErrorDes(errorDes);
        session.setState(SessionState.INSTALL_FAIL);
        publisher.onNext(session);
        publisher.onComplete();
    }

    /**
     * 安装开始
     * {@link SessionState#INSTALL_START}
     */
    public final void onInstallStart() {
        clearError();
        session.setState(SessionState.INSTALL_START);
        publisher.onNext(session);
    }

    /**
     * 安装成功
     * {@link SessionState#INSTALL_SUCCESS}
     */
    public final void onInstallSuccess() {
        session.setState(SessionState.INSTALL_SUCCESS);
        clearError();
        publisher.onNext(session);
        publisher.onComplete();
    }

    /**
     * 暂停
     * {@link SessionState#PAUSED}
     */
    public final void onPaused() {
        // Pausing ends the stream like the other terminal states, and a resumed task needs a new
        // publisher.
        clearError();
        session.setState(SessionState.PAUSED);
        publisher.onNext(session);
        publisher.onComplete();
    }

    /**
     * 开始
     * {@link SessionState#STARTED}
     */
    public final void onStarted() {
        session.setState(SessionState.STARTED);
        clearError();
        publisher.onNext(session);
    }

    /**
     * 停止
     * {@link SessionState#CANCELED}
     */
    public final void onStopped() {
        // Sets the cancel error fields without clearing errors first, so they remain on the
        // emitted session.
        session.setErrorCode(ErrorCode.CANCEL);
        session.setErrorMsg("CANCEL");
        session.setErrorDes("CANCEL");
        session.setState(SessionState.CANCELED);
        publisher.onNext(session);
        publisher.onComplete();
    }

    /**
     * 等待连接
     * {@link SessionState#WAITING}
     */
    public final void onWaiting() {
        clearError();
        session.setState(SessionState.WAITING);
        publisher.onNext(session);
    }

    /**
     * 发送连接中的状态
     * {@link SessionState#CONNECTING}
     *
     * @param waitSeconds wait seconds
     * @param errorDes    errorDes
     * @param errorMsg    errorMsg
     */
    public final void publishConnecting(final int waitSeconds, final String errorDes, final String errorMsg) {
        // Emits tick values 0 to waitSeconds-1, the first right away and then one per second. Each
        // tick appends 1 to 5 dots in a cycle, so tick 0 gives ".", tick 4 gives "....." and tick
        // 5 gives "." again. waitToConnecting passes the reconnecting text as errorDes and the
        // failure reason as errorMsg. The timer is added to disposes, so it stops when the subject
        // terminates.
        Intrinsics.checkParameterIsNotNull(errorDes, "errorDes");
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        disposes.add(Observable.intervalRange(0, waitSeconds, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    public final void accept(Long aLong) {
                        String point;
                        // Each tick clears the error and then sets the description and message
                        // again, so the previous tick's dots never build up.
                        clearError();
                        if (null != aLong) {
                            switch ((int) (aLong % 5)) {
                                case 0:
                                    point = ".";
                                    break;
                                case 1:
                                    point = "..";
                                    break;
                                case 2:
                                    point = "...";
                                    break;
                                case 3:
                                    point = "....";
                                    break;
                                case 4:
                                    point = ".....";
                                    break;
                                default:
                                    point = "";
                                    break;
                            }
                            session.setErrorDes(errorDes + point);
                            session.setErrorMsg(errorMsg);
                            session.setState(SessionState.CONNECTING);
                            publisher.onNext(session);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                }));

    }
}
