/*
 * Serializes the tasks of this JVM through a single static lock; isExecutingOrQueued reports
 * whether that lock is busy.
 */
package com.fe.scheduler;

import java.util.concurrent.locks.ReentrantLock;

/** Runs the tasks handed to it one at a time, in the order they come. */
public class ScheduledTaskQueue {
	/**
	 * The lock is fair, so waiting threads get it in the order they arrived, which is what keeps
	 * the tasks in order.
	 */
	private static final ReentrantLock running = new ReentrantLock(true);

	/** Waits for the tasks queued before this one, then runs it; its exception reaches the caller. */
	public static void execute(ScheduledTask task, StackFrame stackframe) throws Exception {
		running.lock();
		try {
			task.execute(stackframe);
		} finally {
			running.unlock();
		}
	}

	public static boolean isExecutingOrQueued() {
		// A snapshot only: the answer can change as soon as it is returned.
		return running.isLocked() || running.hasQueuedThreads();
	}
}
