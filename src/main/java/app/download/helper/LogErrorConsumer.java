/*
 * Writes each log string at error level under the AppDownloadHelper tag; serializing it as JSON
 * first quotes and escapes it. A single shared INSTANCE serves subscribeLog.
 */
package app.download.helper;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import io.reactivex.functions.Consumer;

public final class LogErrorConsumer<T> implements Consumer<String> {
    public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

    public LogErrorConsumer() {
    }

    @Override
    public final void accept(String message) {
        Log.e("AppDownloadHelper", "error json:" + JSON.toJSONString(message));
    }
}
