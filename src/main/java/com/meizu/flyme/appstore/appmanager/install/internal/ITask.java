/*
 * Lifecycle contract for a task: start and listen stream Session updates, stop and pause each
 * yield one Session.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface ITask {
    Observable<Session> start();

    Single<Session> stop();

    Single<Session> pause();

    Observable<Session> listen();

    Session getSession();

    boolean isRunning();
}
