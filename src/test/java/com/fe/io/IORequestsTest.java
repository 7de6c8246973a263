/*
 * Starts the IO server on a free port, logs a peer in from a daemon thread, and sends an echo
 * request out and back. Connections and echo replies are kept in static PeerCommandServer lists,
 * so the test records the list size first and polls for growth or for the reply, up to ten seconds
 * each.
 */
package com.fe.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.io.msg.ServerEchoTest;
import com.fe.io.server.ServerConnection;
import com.fe.p2p.P2PService;
import com.fe.p2p.PeerCommandServer;

import java.net.ServerSocket;

import org.junit.Test;

/** S7: a peer logs in at the IO server, and ServerEchoTest goes out and back. */
public class IORequestsTest {

	@Test
	public void peerLogsInAndEchoComesBack() throws Exception {
		// Binding port 0 yields a free port, which is closed again so that serveIO can bind it.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		int before = PeerCommandServer.connections.size();
		PeerCommandServer.serveIO(port);
		Thread peer = new Thread() {
			public void run() {
				try {
					P2PService.serveIO(Config.getString("io.server.host"), port);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		peer.setDaemon(true);
		peer.start();
		for (int i = 0; i < 100 && PeerCommandServer.connections.size() == before; i++)
			Thread.sleep(100);
		// The new connection is the first entry after those that existed before; its user is set
		// only once login completes, hence the second wait.
		ServerConnection conn = (ServerConnection) PeerCommandServer.connections.get(before);
		for (int i = 0; i < 100 && conn.getUser() == null; i++)
			Thread.sleep(100);
		assertEquals(P2PService.getComputerName(), conn.getUser());
		assertEquals(Config.getString("io.server.host"), conn.getIp());

		// 7001 is the counter that picks this echo out from any other reply in the list.
		PeerCommandServer.echo(conn, 7001);
		ServerEchoTest back = null;
		for (int i = 0; i < 100 && back == null; i++) {
			Thread.sleep(100);
			for (int j = 0; j < PeerCommandServer.echoes.size(); j++)
				if (((ServerEchoTest) PeerCommandServer.echoes.get(j)).getCounter() == 7001)
					back = (ServerEchoTest) PeerCommandServer.echoes.get(j);
		}
		// The peer stamps its own time, which must not be earlier than the start time.
		assertTrue(back.getPeertime() >= back.getStarttime());
		assertTrue(back.getEnv().length() > 0);
	}
}
