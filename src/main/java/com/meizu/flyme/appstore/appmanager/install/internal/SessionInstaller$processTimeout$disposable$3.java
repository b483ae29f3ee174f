package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.functions.Consumer;

public final class SessionInstaller$processTimeout$disposable$3<T> implements Consumer<Session> {
    public static final SessionInstaller$processTimeout$disposable$3 INSTANCE = new SessionInstaller$processTimeout$disposable$3();

    @Override
    public final void accept(Session session) {
        // Logs each session that passes the filter, at debug level, under the SessionInstaller
        // tag.
        LogUtil.INSTANCE.d("SessionInstaller", session.toString());
    }
}
