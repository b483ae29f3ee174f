/*
 * Keeps two records of an install in step: rows in the local `Session` table reached through
 * SessionDao, and the PackageInstaller sessions those rows point to by ID. openSessionMaybe reuses
 * a stored row only while it still fits the task; otherwise it clears old state, creates a fresh
 * session and inserts it. Removing a session abandons the system session, deletes the row and
 * deletes any attached file. Construction computes the expiry window and queues a background sweep
 * of stray or expired system sessions. Inserts, updates and abandons run on the io scheduler, so
 * they finish after the calling method returns.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.SessionInfo;
import android.content.pm.PackageInstaller.SessionParams;

import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.SessionCreateException;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class SessionRepository {
    public static final String TAG = "SessionRepository";
    public final Context mContext;
    public final PackageInstaller mInstaller;
    public final SessionDao mDao;
    /**
     * Lifetime in milliseconds; for example, an alive-day setting of 7 gives 7 × 86,400,000 =
     * 604,800,000.
     */
    public final long expiredTime;

    public final Context getMContext() {
      return this.mContext;
    }

    /**
     * Fire-and-forget: a query issued right after this call may not see the row yet.
     */
    public final void insert(final Session session) {
      Schedulers.io().scheduleDirect(new Runnable() {
        public final void run() {
          SessionRepository.this.mDao.insert(session);
        }
      });
    }

    public final Flowable<Session> listen(String pkg, long version) {
      return this.mDao.listen(pkg, version);
    }

    public final Flowable<Session> listenAll() {
      return this.mDao.listenAll();
    }

    /**
     * A stored row survives only if it passes all three filters; an empty query or any failed
     * filter falls through to createSession. That source is built when the chain is assembled, but
     * its body runs only when subscribed.
     */
    public final Maybe<Session> openSessionMaybe(final AppTask task) {
      return this.mDao.query(task.getPackageName(),
          task.getVersion()).doOnSuccess(LogQueriedSession.INSTANCE).filter(new Predicate<Session>() {
      public final boolean test(Session session) {
        // Only URL-mode rows require a live system session with the same ID; rows of other modes
        // pass this filter.
        return session.getType() != AppTask.MODE_INSTALL_URL || SessionRepository.this.getSysSessionInfo(session.getID()) != null;
      }
   }).filter(new Predicate<Session>() {
      public final boolean test(Session session) {
        return session.getType() == task.getMode();
      }
   }).filter(new Predicate<Session>() {
      public final boolean test(Session session) {
        // A row whose recorded total differs from the task's expected length, such as 1000 against
        // 1200, is dropped and replaced.
        return session.getTotalSize() == task.getCheckContentLength();
      }
   }).switchIfEmpty(this.createSession(task));
    }

    public final Maybe<Session> query(String pkg, long version) {
      return this.mDao.query(pkg, version);
    }

    public final List<Session> queryAll() {
      return this.mDao.queryAll();
    }

    public final void removeSession(Session session) {
      // The abandon is only queued, while the row delete below runs on the calling thread.
      this.removeSysSession(session.getID());
      this.mDao.delete(session);
      if (session.getFile() != null) {
         File file = session.getFile();

         if (file.exists()) {
            file.delete();
         }
      }

    }

    public final void removeSession(String pkg, long version) {
      // blockingGet blocks the calling thread and yields null when no row exists; the delete by
      // key runs either way.
      Session it = this.mDao.query(pkg, version).blockingGet();
      if (it != null) {
         this.removeSysSession(it.getID());
         if (it.getFile() != null) {
            File file = it.getFile();

            if (file.exists()) {
               file.delete();
            }
         }
      }

      this.mDao.delete(pkg, version);
    }

    public final void removeSysSession(final int sessionId) {
         // Runs on the io scheduler; any exception is logged and swallowed, so callers never see a
         // failure.
         Schedulers.io().scheduleDirect(new Runnable() {
            public final void run() {
               try {
                  SessionInfo info = SessionRepository.this.mInstaller.getSessionInfo(sessionId);
                  if (info != null) {
                     long startTime = System.currentTimeMillis();

                     // wait up to 3 seconds for an active session before abandoning it
                     while(info.isActive() && System.currentTimeMillis() - startTime < 3000) {
                        Thread.sleep(10);
                     }

                     // Reached either when the session is no longer active or when the 3-second
                     // wait expires; in both cases the session is abandoned.
                     SessionRepository.this.mInstaller.abandonSession(sessionId);
                  }
               } catch (Exception e) {
                  LogUtil.e("SessionRepository", "removeSysSession" + sessionId + ':' + e);
               }

            }
         });

    }

    public final void update(final Session session) {
      Schedulers.io().scheduleDirect(new Runnable() {
      public final void run() {
         SessionRepository.this.mDao.update(session);
      }
   });
    }

    private final List<SessionInfo> getAllSysSession() {
      return this.mInstaller.getMySessions();
    }

    private final SessionInfo getSysSessionInfo(int sessionId) {
      // Linear scan over this app's system sessions that returns the first match by ID, or null
      // when there is none.
      Iterator<SessionInfo> sysSessionIterator = this.getAllSysSession().iterator();

      SessionInfo it;
      do {
         if (!sysSessionIterator.hasNext()) {
            return null;
         }

         it = sysSessionIterator.next();
         LogUtil.d("SessionRepository", sessionId + ",sysSession:" + it.getSessionId());
      } while(it.getSessionId() != sessionId);

      return it;
   }

    private final MaybeSource<Session> createSession(final AppTask task) {
      return Maybe.create(new MaybeOnSubscribe<Session>() {
        public final void subscribe(MaybeEmitter<Session> emitter) {
          // Clears any previous row, system session and file for the same package and version, so
          // the new insert cannot clash on the key.
          SessionRepository.this.removeSession(task.getPackageName(), task.getVersion());
          SessionParams params = new SessionParams(SessionParams.MODE_FULL_INSTALL);
          int sessionId = 0;

          try {
            if (task.getMode() == AppTask.MODE_INSTALL_FILE || task.getMode() == AppTask.MODE_INSTALL_URL) {
              // Only file and URL modes get a system session; other modes keep ID 0.
              sessionId = SessionRepository.this.mInstaller.createSession(params);
            }

            LogUtil.i("SessionRepository", "createSession:" + task.getPackageName() + ',' + task.getVersion() + ',' + sessionId);
            Session it = new Session(task.getPackageName(), task.getVersion(), sessionId);
            it.setCreatedTime(System.currentTimeMillis());
            emitter.onSuccess(it);
          } catch (IOException e) {
            // A failed system-session creation surfaces as SessionCreateException, and no row is
            // inserted.
            emitter.onError(new SessionCreateException(e));
          }

        }
    }).doOnSuccess(new Consumer<Session>() {
      public final void accept(Session it) {
         // The insert is queued, so the emitted session may reach subscribers before its row
         // exists.
         SessionRepository.this.insert(it);
      }
   });
    }
    /**
     * For each system session, searches every stored row for a matching ID. A row with createdTime
     * 0 or less never counts as expired. For example, with 7 alive days, a row created 8 days ago
     * exceeds 604,800,000 ms and its session is abandoned.
     */
    private void cleanInvalidSysSessions() {
        SessionInfo sysSession;
        Iterator<SessionInfo> sysSessionIterator = this.getAllSysSession().iterator();
        // This read runs on the io thread that also performs the sweep.
        List<Session> sessions = this.queryAll();

        while(sysSessionIterator.hasNext()) {
            sysSession = sysSessionIterator.next();
            boolean result = false;
            boolean expiredTag = false;
            Iterator<Session> sessionIterator = sessions.iterator();

            while(sessionIterator.hasNext()) {
                Session session = sessionIterator.next();
                if (session.getID() == sysSession.getSessionId()) {
                    LogUtil.d("SessionRepository", "session found in db:" + session);
                    result = true;
                    if (session.getCreatedTime() > 0L) {
                        // When several rows share an ID, the last match decides expiry.
                        expiredTag = System.currentTimeMillis() - session.getCreatedTime() > expiredTime;
                    }
                }
            }

            // abandon system sessions unknown to the database or expired
            if (!result || expiredTag) {
                LogUtil.e("SessionRepository", "cleanInvalidSysSession:" + sysSession.getSessionId());
                this.removeSysSession(sysSession.getSessionId());
            }
        }
    }

    public SessionRepository(Context context) {
        this.mContext = context;
        this.mInstaller = this.mContext.getPackageManager().getPackageInstaller();
        this.mDao = SessionDatabase.Companion.getDatabase(this.mContext).sessionDao();
        // The 24L literal makes the product long, so 30 days gives 2,592,000,000 ms without int
        // overflow.
        this.expiredTime =
                (XmlConfigs.Companion.from(this.mContext).getSessionAliveDay() * 24L * 60 * 60 * 1000);
        // The sweep runs off the constructing thread, so the constructor returns before any stale
        // session is abandoned.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public final void run() {
                SessionRepository.this.cleanInvalidSysSessions();
            }
        });
    }

    /**
     * Shared stateless consumer that logs each row found by a query.
     */
    static final class LogQueriedSession implements Consumer<Session> {
      public static final LogQueriedSession INSTANCE = new LogQueriedSession();
      @Override
      public final void accept(Session it) {
        LogUtil.i("SessionRepository", "query from db:" + it);
      }
    }

    /**
     * Passes a row only when its stored type equals the held task's mode.
     */
    static final class TypeMatchesMode implements Predicate<Session> {
      @Override
      public final boolean test(Session session) {
         return session.getType() == task.getMode();
      }

      public final AppTask task;

      public TypeMatchesMode(AppTask task) {
        this.task = task;
      }
    }

    /**
     * Passes a row only when its recorded total size equals the held task's expected content
     * length.
     */
    static final class TotalSizeMatchesContentLength implements Predicate<Session> {
      @Override
      public final boolean test(Session session) {
         return session.getTotalSize() == task.getCheckContentLength();
      }

      public final AppTask task;

      public TotalSizeMatchesContentLength(AppTask task) {
        this.task = task;
      }
    }
}
