package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import com.meizu.flyme.appstore.appmanager.install.AppTask;

import io.reactivex.functions.Predicate;

/**
 * Reuse requires the stored session type to equal the task's mode.
 */
public final class SessionRepository$openSessionMaybe$3<T> implements Predicate<Session> {
  @Override
  public final boolean test(Session session) {
     return session.getType() == task.getMode();
  }

  public final AppTask task;

  public SessionRepository$openSessionMaybe$3(AppTask task) {
    this.task = task;
  }
}
