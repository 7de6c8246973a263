/*
 * Static store of failed executions keyed by execution id; each failure is also logged as an
 * error.
 */
package com.fe.scheduler.balance;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/** The server's queue of executions spread over the peers: a failed one is kept with its message. */
public class LoadBalancingQueue {

	private static Logger log = Logger.getLogger(LoadBalancingQueue.class);
	/**
	 * Another failure of the same id replaces its message. getFailedExecutions returns this live
	 * table, not a copy.
	 */
	private static Hashtable failed = new Hashtable();

	public static void executionFailed(int executionId, String message) {
		log.error("execution " + executionId + " failed: " + message);
		failed.put(Integer.valueOf(executionId), message);
	}

	public static Hashtable getFailedExecutions() {
		return failed;
	}
}
