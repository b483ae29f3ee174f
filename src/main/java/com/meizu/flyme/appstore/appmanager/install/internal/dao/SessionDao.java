/*
 * Contract for storing install sessions, addressed by id or by package plus version: writes return
 * counts or row ids, lookups return Maybe results, and listeners return Flowable streams.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

public interface SessionDao {

    long insert(Session session);

    int update(Session session);

    int delete(Session session);

    int delete(String pkg, long version);

    Maybe<Session> query(int id);

    Maybe<Session> query(String pkg, long version);

    Flowable<Session> listen(String pkg, long version);

    List<Session> queryAll();

    Flowable<Session> listenAll();
}
