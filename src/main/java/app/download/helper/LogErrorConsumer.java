package app.download.helper;

import android.util.Log;

import b.a.a.a_2;

import d.b.b0.f_2;

/**
 * Logs every message at error level under the AppDownloadHelper tag, whatever its content.
 */
public final class LogErrorConsumer<T> implements f_2<String> {
    public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

    public LogErrorConsumer() {
    }

    @Override
    public final void accept(String message) {
        Log.e("AppDownloadHelper", "error json:" + a_2.s(message));
    }
}
