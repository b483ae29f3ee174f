package com.meizu.flyme.appstore.appmanager.install.internal;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.SessionRepository;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.ExceptionTransformer;
import com.meizu.flyme.appstore.appmanager.install.internal.transformer.Transform2Dao;
import com.meizu.flyme.appstore.appmanager.install.internal.transformer.Transform2Result;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;
import com.meizu.flyme.appstore.appmanager.util.PriorityThreadFactory;
import com.meizu.flyme.appstore.appmanager.util.SingletonHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the app-manager's tasks: one ITask per start (SessionDownloader for mode 0, SessionInstaller
 * for modes 1 and 2) on the task's stored or new session, at most maxTaskThreadCount at a time; the
 * others wait. Each task's sessions pass ExceptionTransformer, Transform2Dao and Transform2Result,
 * and the task runs to its end whether or not its caller still listens.
 */
public final class TaskManager {
    public static final String TAG = "TaskManager";

    public static final Companion Companion = new Companion();

    public final Context mContext;

    public final SessionRepository mRepository;

    /**
     * maxTaskThreadCount threads; each holds one task until it ends.
     */
    public final Scheduler mScheduler;

    /**
     * The last task started for each package and version.
     */
    public final Map<String, ITask> mTasks = new ConcurrentHashMap<>();

    /**
     * Tasks waiting or running, with their results (the latest replayed to each new listener).
     */
    public final Map<ITask, Observable<DownloadResult>> mRunning = new ConcurrentHashMap<>();

    /**
     * Every result of every task, for listenAll.
     */
    public final Subject<DownloadResult> mAllResults = PublishSubject.<DownloadResult>create().toSerialized();

    public TaskManager(Context context) {
        mContext = context;
        mRepository = new SessionRepository(context);
        int count = XmlConfigs.Companion.from(context).getMaxTaskThreadCount();
        final PriorityThreadFactory factory = new PriorityThreadFactory(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        mScheduler = Schedulers.from(Executors.newFixedThreadPool(count, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Waiting task threads do not keep the process alive.
                Thread thread = factory.newThread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        }));
    }

    public static TaskManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    private static String key(String pkg, long version) {
        return pkg + '@' + version;
    }

    /**
     * A task already waiting or running for the same package and version is listened to, not
     * started again.
     */
    public Observable<DownloadResult> start(final AppTask task) {
        ITask current = mTasks.get(key(task.getPackageName(), task.getVersion()));
        Observable<DownloadResult> running = current != null ? mRunning.get(current) : null;
        if (running != null) {
            return running;
        }
        return mRepository.openSessionMaybe(task)
                .toObservable()
                .flatMap(new Function<Session, ObservableSource<DownloadResult>>() {
                    @Override
                    public ObservableSource<DownloadResult> apply(Session session) {
                        return run(task, session);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<DownloadResult>>() {
                    @Override
                    public ObservableSource<DownloadResult> apply(Throwable throwable) {
                        // No session could be opened, e.g. the system session was not created.
                        Session session = new Session(task.getPackageName(), task.getVersion(), 0);
                        session.setType(task.getMode());
                        return Observable.<Session>error(throwable)
                                .compose(new ExceptionTransformer(mContext, session))
                                .compose(new Transform2Result());
                    }
                });
    }

    private Observable<DownloadResult> run(AppTask task, final Session session) {
        session.setType(task.getMode());
        session.setUrl(task.getUrl());
        session.setBackupUrls(task.getBackupUrls());
        session.setFile(TextUtils.isEmpty(task.getFilePath()) ? null : new File(task.getFilePath()));
        session.setName(task.getName());
        session.setVersionName(task.getVersionName());
        session.setCheckContentLength(task.getCheckContentLength());
        session.setCheckMD5(task.getCheckMd5());
        session.setCheckUsageSize(task.getCheckUsageSize());
        // A download without a stored session starts the file anew.
        if (task.getMode() == AppTask.MODE_DOWNLOAD && session.isNewTask() && session.getFile().exists()) {
            session.getFile().delete();
        }
        session.clearError();
        session.setState(SessionState.WAITING);

        final ITask iTask = task.getMode() == AppTask.MODE_DOWNLOAD
                ? new SessionDownloader(mContext, session) : new SessionInstaller(mContext, session);
        LogUtil.i(TAG, "start:" + session);
        Observable<Session> queued = Observable.create(new ObservableOnSubscribe<Session>() {
            @Override
            public void subscribe(final ObservableEmitter<Session> emitter) {
                // Holds this thread until the task ends, so no more than maxTaskThreadCount run.
                iTask.start().blockingSubscribe(new Consumer<Session>() {
                    @Override
                    public void accept(Session it) {
                        emitter.onNext(it);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        emitter.onError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(mScheduler);
        ConnectableObservable<DownloadResult> results = queued
                .startWith(session)
                // A failure is made into the session first, so the database stores it as failed.
                .compose(new ExceptionTransformer(mContext, session))
                .compose(new Transform2Dao(mRepository))
                .compose(new Transform2Result())
                .doOnNext(new Consumer<DownloadResult>() {
                    @Override
                    public void accept(DownloadResult result) {
                        mAllResults.onNext(result);
                    }
                })
                // Before the end reaches any listener, so a start made on seeing it runs anew.
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        mRunning.remove(iTask);
                    }
                })
                .replay(1);
        mTasks.put(key(session.getPkg(), session.getVersion()), iTask);
        mRunning.put(iTask, results);
        results.connect();
        return results;
    }

    /**
     * A task not running is reported from its last or stored session.
     */
    private Single<Session> idleSession(final String pkg, final long version) {
        final ITask iTask = mTasks.get(key(pkg, version));
        return Single.fromCallable(new Callable<Session>() {
            @Override
            public Session call() {
                if (iTask != null) {
                    return iTask.getSession();
                }
                Session stored = mRepository.query(pkg, version).blockingGet();
                return stored != null ? stored : new Session(pkg, version, 0);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Single<DownloadResult> toResult(Single<Session> single) {
        return single.toObservable().compose(new Transform2Result()).singleOrError();
    }

    public Single<DownloadResult> pause(String pkg, long version) {
        ITask iTask = mTasks.get(key(pkg, version));
        if (iTask != null && mRunning.containsKey(iTask)) {
            return toResult(iTask.pause());
        }
        return toResult(idleSession(pkg, version).map(new Function<Session, Session>() {
            @Override
            public Session apply(Session session) {
                if (!session.isTerminated() && session.getState() != SessionState.DOWNLOAD_SUCCESS) {
                    session.setState(SessionState.PAUSED);
                }
                return session;
            }
        }));
    }

    public Observable<DownloadResult> pauseAll() {
        List<Single<Session>> paused = new ArrayList<>();
        for (ITask iTask : mRunning.keySet()) {
            paused.add(iTask.pause());
        }
        return Single.merge(paused).toObservable().compose(new Transform2Result());
    }

    /**
     * A running task is stopped and its stream removes the stored session; for an idle one the
     * stored session, its file and its system session are removed here.
     */
    public Single<DownloadResult> stop(String pkg, long version) {
        final ITask iTask = mTasks.remove(key(pkg, version));
        if (iTask != null && mRunning.containsKey(iTask)) {
            return toResult(iTask.stop());
        }
        return toResult(idleSession(pkg, version).map(new Function<Session, Session>() {
            @Override
            public Session apply(Session session) {
                mRepository.removeSession(session);
                session.setErrorCode(ErrorCode.CANCEL);
                session.setErrorMsg("CANCEL");
                session.setErrorDes("CANCEL");
                session.setState(SessionState.CANCELED);
                return session;
            }
        }));
    }

    /**
     * The stored sessions, with the live state of the tasks waiting or running.
     */
    public Single<List<DownloadResult>> getAll() {
        return Single.fromCallable(new Callable<List<Session>>() {
            @Override
            public List<Session> call() {
                Map<String, Session> sessions = new LinkedHashMap<>();
                for (Session session : mRepository.queryAll()) {
                    sessions.put(key(session.getPkg(), session.getVersion()), session);
                }
                for (ITask iTask : mRunning.keySet()) {
                    Session session = iTask.getSession();
                    sessions.put(key(session.getPkg(), session.getVersion()), session);
                }
                return new ArrayList<>(sessions.values());
            }
        }).flatMap(new Function<List<Session>, SingleSource<List<DownloadResult>>>() {
            @Override
            public SingleSource<List<DownloadResult>> apply(List<Session> sessions) {
                return Observable.fromIterable(sessions).compose(new Transform2Result()).toList();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * All tasks as getAll has them, then every result of every task from now on.
     */
    public Observable<DownloadResult> listenAll() {
        return getAll().flatMapObservable(new Function<List<DownloadResult>, ObservableSource<DownloadResult>>() {
            @Override
            public ObservableSource<DownloadResult> apply(List<DownloadResult> results) {
                return Observable.fromIterable(results);
            }
        }).concatWith(mAllResults);
    }

    /**
     * Builds the one TaskManager of the process.
     */
    public static final class Companion extends SingletonHolder<Context, TaskManager> {
        public Companion() {
            super(new Function1<Context, TaskManager>() {
                @Override
                public TaskManager invoke(Context context) {
                    return new TaskManager(context);
                }
            });
        }
    }
}
