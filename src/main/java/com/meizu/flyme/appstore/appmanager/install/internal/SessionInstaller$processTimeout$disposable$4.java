package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.functions.Consumer;

public final class SessionInstaller$processTimeout$disposable$4<T> implements Consumer<Throwable> {
    public static final SessionInstaller$processTimeout$disposable$4 INSTANCE = new SessionInstaller$processTimeout$disposable$4();

    @Override
    public final void accept(Throwable e) {
        // Only logs the error; the failure is not passed on anywhere else.
        LogUtil.INSTANCE.e("SessionInstaller", e.toString());
    }
}
