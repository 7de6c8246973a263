/*
 * Starts the HTTP server from RemMilkFeedServer, calls RemMilkTasksMgmt.getTasks through DWR, and
 * checks one task's name, updated date, due date and repeat rule in their display formats. The
 * server is stopped in finally with no delay.
 */
package com.fe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.stubs.RemMilkFeedServer;
import com.fe.web.WebApp;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** W21 task feed: getTasks over DWR, reading the stand-in feed. */
public class RemMilkTasksJobTest {

	@Test
	public void tasksOfTheFeed() throws Exception {
		HttpServer feed = RemMilkFeedServer.start();
		try {
			String reply = new WebApp().call("RemMilkTasksMgmt", "getTasks");
			assertTrue(reply, reply.contains("task:\"Check crude inventory report\""));
			assertTrue(reply, reply.contains("updated:\"06 Mar,2024\""));
			assertTrue(reply, reply.contains("Due:\"Fri 8 Mar 24\""));
			assertTrue(reply, reply.contains("Repeat:\"every week\""));
			// Neither "never" nor "none" may appear anywhere in the reply.
			assertFalse(reply, reply.contains("never") || reply.contains("none"));
		} finally {
			feed.stop(0);
		}
	}
}
