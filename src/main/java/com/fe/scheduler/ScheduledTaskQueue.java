package com.fe.scheduler;

public class ScheduledTaskQueue {

	public static boolean isExecutingOrQueued() {
		throw new UnsupportedOperationException("issue J");
	}
}
