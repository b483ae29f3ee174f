package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import com.meizu.flyme.appstore.appmanager.install.AppTask;

import io.reactivex.functions.Predicate;

/**
 * Reuse requires the stored total size to equal the task's expected content length.
 */
public final class SessionRepository$openSessionMaybe$4<T> implements Predicate<Session> {
  @Override
  public final boolean test(Session session) {
     return session.getTotalSize() == task.getCheckContentLength();
  }

  public final AppTask task;

  public SessionRepository$openSessionMaybe$4(AppTask task) {
    this.task = task;
  }
}
