/*
 * Declares an empty entry point; running it does nothing.
 */
package com.fe.scheduler.queuetest;

@SuppressWarnings("unchecked")
public class TestQueueStack {

	public static void main(String[] args) {
	}

}
