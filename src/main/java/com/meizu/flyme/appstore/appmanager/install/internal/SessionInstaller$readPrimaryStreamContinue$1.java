package com.meizu.flyme.appstore.appmanager.install.internal;

import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.functions.Consumer;

public final class SessionInstaller$readPrimaryStreamContinue$1<T> implements Consumer<Throwable> {
    public static final SessionInstaller$readPrimaryStreamContinue$1 INSTANCE = new SessionInstaller$readPrimaryStreamContinue$1<>();

    @Override
    public final void accept(Throwable e) {
        // Only logs; the prefix tells this step's failures apart from those of
        // readPrimaryStreamInit.
        LogUtil.INSTANCE.e("SessionInstaller", "readPrimaryStreamContinue:" + e);
    }
}
