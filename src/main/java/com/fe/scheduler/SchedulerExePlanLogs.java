package com.fe.scheduler;

public class SchedulerExePlanLogs {

	public SchedulerExePlanLogs(int schedulerId, long triggerTime) {
		throw new UnsupportedOperationException("issue J");
	}

	public void log(String message) throws Exception {
		throw new UnsupportedOperationException("issue J");
	}
}
