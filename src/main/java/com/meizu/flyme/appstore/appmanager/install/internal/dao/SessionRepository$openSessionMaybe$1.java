package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * Logs each session read from the database before the reuse filters run.
 */
public final class SessionRepository$openSessionMaybe$1<T> implements Consumer<Session> {
  public static final SessionRepository$openSessionMaybe$1 INSTANCE = new SessionRepository$openSessionMaybe$1();
  @Override
  public final void accept(Session it) {
    LogUtil.i("SessionRepository", "query from db:" + it);
  }
}
