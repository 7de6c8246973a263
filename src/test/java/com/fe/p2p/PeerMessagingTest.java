/*
 * Starts a PeerCommandServer in this JVM and a P2PService peer as a separate Java process logging
 * to target/peer.log, then discovers the peer, sends it run commands, and inspects the answers the
 * server collects. answer scans the server's static message list for the first reply with a given
 * prefix, so replies are matched by the run id in that prefix. The finally block destroys the peer
 * and stops the P2P network even when an assertion fails.
 */
package com.fe.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.scheduler.ScheduledTaskQueue;
import com.fe.scheduler.StackFrame;
import com.fe.scheduler.balance.LoadBalancingQueue;
import com.fe.scheduler.group.RhinoJavascriptTaskTest1;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * S6: a peer started by its main joins; the server finds it (skipping its own advertisement),
 * sends it a run command and gets the task's log back; no send while a task here runs or waits;
 * a run that cannot be sent is reported.
 */
public class PeerMessagingTest {

	private String answer(String prefix) {
		Vector messages = PeerCommandServer.getMessages();
		for (int i = 0; i < messages.size(); i++)
			if (((String) messages.get(i)).startsWith(prefix))
				return (String) messages.get(i);
		return null;
	}

	@Test
	public void serverFindsPeerAndRunsCommand() throws Exception {
		PeerCommandServer server = new PeerCommandServer();
		server.start();
		// --add-opens opens java.lang to unnamed modules for reflection inside the peer JVM.
		Process peer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), P2PService.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/peer.log")).start();
		try {
			// Waits up to 120000 ms; the server records its own group advertisement in seen but
			// leaves it out of the returned peers.
			Vector peers = server.discover(120000);
			assertTrue(PeerCommandServer.seen.contains(Config.getString("p2p.helper.groupname")));
			assertEquals(P2PService.getComputerName(), peers.get(0));
			assertFalse(peers.contains(Config.getString("p2p.helper.groupname")));

			// The command carries run id 7, data id 3, the task class and its script; the script
			// writes "id 3: 42" (6 * 7) into the task log, which comes back as result:7:.
			assertTrue(server.send(P2PService.getComputerName(),
					"run:7:3:com.fe.scheduler.group.RhinoJavascriptTaskTest1:stackframe.setTasklog('id ' + stackframe.getData().get('id') + ': ' + 6 * 7)"));
			for (int i = 0; i < 300 && answer("result:7:") == null; i++)
				Thread.sleep(100);
			assertEquals("result:7:id 3: 42", answer("result:7:"));

			// $13: no send while a task of this machine runs or waits
			Thread busy = new Thread() {
				public void run() {
					Map data = new HashMap();
					data.put("rhinoscript", "java.lang.Thread.sleep(3000)");
					try {
						ScheduledTaskQueue.execute(new RhinoJavascriptTaskTest1(), new StackFrame(data, 1, 1));
					} catch (Exception e) {
					}
				}
			};
			busy.start();
			// The send is tried only once the task is running or queued, so its refusal is due to
			// that task.
			while (!ScheduledTaskQueue.isExecutingOrQueued())
				Thread.sleep(10);
			assertFalse(server.send(P2PService.getComputerName(), "run:8:3:x:y"));
			busy.join();

			assertFalse(server.send("no such peer", "run:4301:a:b:c"));
			// A send to an unknown peer fails and records its run id 4301 among the failed
			// executions.
			assertTrue(LoadBalancingQueue.getFailedExecutions().containsKey(Integer.valueOf(4301)));
		} finally {
			peer.destroy();
			P2PService.getManager().stopNetwork();
		}
	}
}
