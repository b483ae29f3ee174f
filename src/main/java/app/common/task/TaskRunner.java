package app.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a shared pool of background threads, never on the caller's thread: callers may
 * wait for a task's result while it runs.
 */
public class TaskRunner {
    public static final AtomicInteger number = new AtomicInteger();
    public static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskRunner-" + number.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
