package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;

import io.reactivex.functions.Predicate;

public final class SessionInstaller$processTimeout$disposable$1<T> implements Predicate<Session> {
    public static final SessionInstaller$processTimeout$disposable$1 INSTANCE = new SessionInstaller$processTimeout$disposable$1();

    @Override
    public final boolean test(Session it) {
        // Lets through only sessions that have reached a final install result, either failure or
        // success.
        return it.getState() == SessionState.INSTALL_FAIL || it.getState() == SessionState.INSTALL_SUCCESS;
    }
}
