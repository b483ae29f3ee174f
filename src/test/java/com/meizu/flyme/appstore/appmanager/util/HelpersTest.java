/*
 * Checks two helpers of this package under Robolectric: a lazily built singleton holder and a
 * priority thread factory. The first test races 32 lookups on an 8-thread pool and requires every
 * lookup to return one shared object that was built once. The second test requires sequential
 * thread names and a running thread that reports the factory's priority. It also requires external
 * storage that is a directory with free space.
 */
package com.meizu.flyme.appstore.appmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void singletonIsBuiltOnceAcrossThreads() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger built = new AtomicInteger();
        // The factory counts its calls, so the final count of 1 shows that concurrent first
        // lookups did not each build an object.
        final SingletonHolder<Context, Object> holder = new SingletonHolder<>(c -> {
            built.incrementAndGet();
            return new Object();
        });
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Object>> results = new ArrayList<>();
        // With 32 tasks on 8 threads, several lookups are in flight at once, which is the race
        // being tested.
        for (int i = 0; i < 32; i++) {
            results.add(pool.submit((Callable<Object>) () -> holder.getInstance(context)));
        }
        // Each get waits at most 10 seconds, so a hung lookup fails the test instead of blocking
        // it.
        Object first = results.get(0).get(10, TimeUnit.SECONDS);
        for (Future<Object> result : results) {
            assertSame(first, result.get(10, TimeUnit.SECONDS));
        }
        pool.shutdown();
        assertEquals(1, built.get());
        // Java evaluates the left operand first, so the lookup with a real context runs before the
        // lookup with null.
        assertSame(SingletonDemo.Companion.getInstance(context), SingletonDemo.Companion.getInstance(null));
    }

    @Test
    public void threadsAreNamedInTurnAndRunAtTheirPriority() throws Exception {
        PriorityThreadFactory factory = new PriorityThreadFactory("worker", Process.THREAD_PRIORITY_BACKGROUND);
        final int[] seen = new int[1];
        // The priority is read inside the new thread through its own tid, and the one-element
        // array lets the lambda hand the value back.
        Thread first = factory.newThread(() -> seen[0] = Process.getThreadPriority(Process.myTid()));
        Thread second = factory.newThread(() -> { });
        // Names are taken when newThread is called, so the second thread is already worker-1
        // before the first has started.
        assertEquals("worker-0", first.getName());
        assertEquals("worker-1", second.getName());
        first.start();
        // Besides bounding the wait, join makes the thread's write to seen[0] visible to this
        // thread.
        first.join(10_000);
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, seen[0]);

        assertTrue(Utils.INSTANCE.getExternalStorageDir().isDirectory());
        assertTrue(Utils.INSTANCE.getExternalStorageFreeSpace() > 0);
    }
}
