package com.fe.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.scheduler.balance.LoadBalancingQueue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/**
 * S6: a peer started by its main joins; the server finds it (skipping its own advertisement),
 * sends it a run command and gets the answer; a run that cannot be sent is reported.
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
		Process peer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), P2PService.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/peer.log")).start();
		try {
			Vector peers = server.discover(120000);
			assertTrue(PeerCommandServer.seen.contains(Config.getString("p2p.helper.groupname")));
			assertEquals(P2PService.getComputerName(), peers.get(0));
			assertFalse(peers.contains(Config.getString("p2p.helper.groupname")));

			assertTrue(server.send(P2PService.getComputerName(), "run:7:a:b:c"));
			for (int i = 0; i < 300 && answer("result:7:") == null; i++)
				Thread.sleep(100);
			assertTrue(answer("result:7:") != null);

			assertFalse(server.send("no such peer", "run:4301:a:b:c"));
			assertTrue(LoadBalancingQueue.getFailedExecutions().containsKey(Integer.valueOf(4301)));
		} finally {
			peer.destroy();
			P2PService.getManager().stopNetwork();
		}
	}
}
