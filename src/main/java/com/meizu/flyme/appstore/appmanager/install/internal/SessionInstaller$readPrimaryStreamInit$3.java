package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.functions.Consumer;

public final class SessionInstaller$readPrimaryStreamInit$3<T> implements Consumer<Throwable> {
    public static final SessionInstaller$readPrimaryStreamInit$3 INSTANCE = new SessionInstaller$readPrimaryStreamInit$3<>();

    @Override
    public final void accept(Throwable e) {
        // Only logs; the prefix marks failures from the initial read step.
        LogUtil.INSTANCE.e("SessionInstaller", "readPrimaryStreamInit:" + e);
    }
}
