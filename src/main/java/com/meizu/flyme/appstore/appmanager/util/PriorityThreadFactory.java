/*
 * Creates threads named from a base name plus a counter, each with a set Android thread priority.
 */
package com.meizu.flyme.appstore.appmanager.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * can init the priority of new thread
 */
public final class PriorityThreadFactory implements ThreadFactory {

	public final String mName;
	public final int mPriority;
	public final AtomicInteger mNumber;

	public PriorityThreadFactory(String mName, int priority) {
		this.mName = mName;
		this.mPriority = priority;
		mNumber = new AtomicInteger();
	}

	@Override
	public Thread newThread(Runnable r) {
		// The counter starts at 0, so threads are named name-0, name-1 and so on. AtomicInteger
		// keeps the numbers unique across threads.
		return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
			@SuppressWarnings("RedundantThrows")
			@Override
			public void run() {
				// Process.setThreadPriority(int) affects the calling thread. It is called here,
				// inside run on the new thread, before the task starts.
				android.os.Process.setThreadPriority(mPriority);
				super.run();
			}
		};
	}
}
