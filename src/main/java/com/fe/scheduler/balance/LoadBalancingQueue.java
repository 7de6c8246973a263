package com.fe.scheduler.balance;

public class LoadBalancingQueue {

	public static void executionFailed(int executionId, String message) {
		throw new UnsupportedOperationException("issue K");
	}
}
