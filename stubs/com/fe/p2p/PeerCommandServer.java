/*
 * Stand-in for the peer side of the scheduler server, a host that commands other machines and is
 * not rebuilt here. It joins JXTA as the rendezvous under the helper group's name, finds the peers
 * through P2PHelperService, sends them commands through IncomingMessageParser and keeps what they
 * answer; it runs the IO server where peers log in (ServerConnection, IOPeerRequestLogin) and
 * sends them ServerEchoTest, which comes back.
 */
package com.fe.p2p;

import com.fe.Config;
import com.fe.io.msg.IOPeerRequest;
import com.fe.io.msg.ServerEchoTest;
import com.fe.io.request.IOServerRequestCallback;
import com.fe.io.server.ServerConnection;
import com.fe.p2p.listener.IncomingMessageInbox;
import com.fe.p2p.listener.IncomingMessageParser;
import com.fe.scheduler.balance.LoadBalancingQueue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import net.jxta.discovery.DiscoveryEvent;
import net.jxta.discovery.DiscoveryService;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.platform.NetworkManager;
import net.jxta.protocol.PeerAdvertisement;

public class PeerCommandServer extends P2PHelperService
{
	/** The names of the peer advertisements discovery showed; the peers' IO connections, and the echoes that came back on them. */
	public static Vector seen = new Vector();
	public static Vector connections = new Vector();
	public static Vector echoes = new Vector();
	private IncomingMessageParser parser;

	public void start() throws Exception
	{
		String name = Config.getString("p2p.helper.groupname");
		P2PService.start(name, NetworkManager.ConfigMode.RENDEZVOUS, new IncomingMessageInbox()
		{
			public void after(PipeMsgEvent aEvent)
			{
				messages.add(aEvent.getMessage().getMessageElement(MESSAGE_NAME_SPACE, "command").toString());
			}
		});
		machineList.remove(name);
		parser = new IncomingMessageParser(name, new IncomingMessageInbox());
	}

	public void discoveryEvent(DiscoveryEvent ev)
	{
		Enumeration advs = ev.getSearchResults();
		while (advs != null && advs.hasMoreElements())
			seen.add(((PeerAdvertisement) advs.nextElement()).getName());
		super.discoveryEvent(ev);
	}

	/** Asks the network for peers until a peer and this server's own advertisement were shown, or the time is up; the peers found. */
	public Vector discover(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while ((machineList.isEmpty() || !seen.contains(Config.getString("p2p.helper.groupname"))) && System.currentTimeMillis() < end)
		{
			getDiscoveryService().getRemoteAdvertisements(null, DiscoveryService.PEER, null, null, 20, this);
			Thread.sleep(2000);
		}
		return new Vector(machineList.keySet());
	}

	public boolean send(String peer, String command)
	{
		return parser.sendCommand(peer, command);
	}

	/** The commands that came in so far. */
	public static Vector getMessages()
	{
		return messages;
	}

	/** Accepts peers' IO connections and runs what they send: their requests, and the callbacks that return. */
	public static void serveIO(int port) throws Exception
	{
		final ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName(Config.getString("io.server.host")));
		new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
						read(new ServerConnection(server.accept()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void read(final ServerConnection conn)
	{
		connections.add(conn);
		new Thread()
		{
			public void run()
			{
				try
				{
					Object request;
					while ((request = conn.read()) != null)
					{
						if (request instanceof IOPeerRequest)
							((IOPeerRequest) request).executeAtServer(conn);
						else
						{
							((IOServerRequestCallback) request).callBack();
							echoes.add(request);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void echo(ServerConnection conn, long counter) throws Exception
	{
		ServerEchoTest echo = new ServerEchoTest();
		echo.setCounter(counter);
		echo.setStarttime(new Date().getTime());
		conn.write(echo);
	}

	/**
	 * Runs the server: each argument is a command sent to the first peer found, or "peer=command"
	 * to name the peer; then prints the answers, the peers logged in over IO and their echoes.
	 */
	public static void main(String[] args) throws Exception
	{
		serveIO(Integer.parseInt(Config.getString("io.server.port")));
		PeerCommandServer server = new PeerCommandServer();
		server.start();
		Vector peers = server.discover(120000);
		System.out.println("advertisements seen: " + seen + ", peers taken: " + peers);
		for (int i = 0; i < args.length; i++)
		{
			String peer = args[i].indexOf('=') > 0 ? args[i].substring(0, args[i].indexOf('=')) : (String) peers.get(0);
			String command = args[i].substring(args[i].indexOf('=') + 1);
			System.out.println("send " + command + " to " + peer + ": " + server.send(peer, command));
		}
		for (int i = 0; i < connections.size(); i++)
			echo((ServerConnection) connections.get(i), i);
		Thread.sleep(10000);
		System.out.println("answers: " + messages);
		System.out.println("failed executions: " + LoadBalancingQueue.getFailedExecutions());
		for (int i = 0; i < connections.size(); i++)
		{
			ServerConnection conn = (ServerConnection) connections.get(i);
			System.out.println("IO peer " + conn.getUser() + " from " + conn.getIp() + " since " + conn.getConnectedtime());
		}
		for (int i = 0; i < echoes.size(); i++)
			System.out.println("echo " + ((ServerEchoTest) echoes.get(i)).getCounter() + " back, run at the peer at " + new Date(((ServerEchoTest) echoes.get(i)).getPeertime()));
		getManager().stopNetwork();
		System.exit(0);
	}
}
