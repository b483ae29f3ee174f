/*
 * Routes storage debug and error messages to one static sink, which can be replaced; while it is
 * null, every message is dropped.
 */
package app.storage;

public class StorageLog {
    public static LogSink sink;

    public interface LogSink {
        public void debug(String tag, String msg);
        public void error(String tag, String msg, Throwable exception);
    }
    public static void debug(String tag, String msg) {
        if (sink != null) sink.debug(tag, msg);
    }
    public static void error(String tag, String msg, Throwable exception) {
        if (sink != null) sink.error(tag, msg, exception);
    }
}
