/*
 * start configures and boots JXTA, then publishes and opens this peer's pipe. serveIO runs a
 * single loop that reads, executes and answers server requests. main runs both, the network first,
 * and keeps the process alive after the IO loop ends or fails.
 */
package com.fe.p2p;

import com.fe.Config;
import com.fe.io.msg.IOPeerRequestLogin;
import com.fe.io.msg.IOServerRequest;
import com.fe.io.request.IOServerRequestCallback;
import com.fe.io.server.ServerConnection;
import com.fe.p2p.listener.IncomingMessageInbox;
import com.fe.p2p.listener.IncomingMessageParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

import net.jxta.discovery.DiscoveryService;
import net.jxta.peergroup.PeerGroup;
import net.jxta.platform.NetworkConfigurator;
import net.jxta.platform.NetworkManager;
import net.jxta.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

/**
 * The peer: joins the JXTA network on loopback, listens on its pipe, logs in at the IO server and
 * runs the server's requests.
 */
public class P2PService
{
	/**
	 * Set by start and null before it runs.
	 */
	private static NetworkManager manager = null;
	private static Logger log = Logger.getLogger(P2PService.class);

	public static NetworkManager getManager()
	{
		return manager;
	}

	public static String getComputerName()
	{
		return P2PHelperService.getComputerName();
	}

	/**
	 * Joins the network as peerName (the server as rendezvous, a peer as an edge that seeds from it),
	 * publishes its pipe, looks for the other peers and hands each message that comes in to a parser
	 * around the inbox.
	 */
	public static PeerGroup start(String peerName, NetworkManager.ConfigMode mode, IncomingMessageInbox inbox) throws Exception
	{
		// Must run before the NetworkManager is built.
		specifyJavaVersion();
		// Each peer name gets its own configuration folder under p2p.home.
		manager = new NetworkManager(mode, peerName, new File(Config.getString("p2p.home"), peerName).toURI());
		// With default seeds, multicast and HTTP all off and the configured rendezvous as the only
		// seed, discovery goes through p2p.rendezvous alone.
		manager.setUseDefaultSeeds(false);
		NetworkConfigurator config = manager.getConfigurator();
		config.setHttpEnabled(false);
		config.setUseMulticast(false);
		config.setTcpInterfaceAddress(Config.getString("p2p.tcp.address"));
		config.setTcpPort(Integer.parseInt(Config.getString("p2p.tcp.port")));
		// The port and the start port are both p2p.tcp.port, and p2p.tcp.endport bounds the range.
		config.setTcpStartPort(Integer.parseInt(Config.getString("p2p.tcp.port")));
		config.setTcpEndPort(Integer.parseInt(Config.getString("p2p.tcp.endport")));
		config.addSeedRendezvous(new URI(Config.getString("p2p.rendezvous")));
		config.setUseOnlyRendezvousSeeds(true);
		PeerGroup group = manager.startNetwork();
		// An edge waits up to 60 s for the rendezvous; the result is not checked, so startup
		// continues without one.
		if (mode == NetworkManager.ConfigMode.EDGE)
			manager.waitForRendezvousConnection(60000);
		P2PHelperService.setPeerStarted();
		DiscoveryService discovery = P2PHelperService.getDiscoveryService();
		PipeAdvertisement pipe = new P2PAdvertisement().getPipeAdvertisement(peerName, group);
		discovery.publish(pipe);
		discovery.publish(group.getPeerAdvertisement());
		discovery.remotePublish(group.getPeerAdvertisement());
		// Asks remote peers for up to 20 peer advertisements, and a new P2PHelperService receives
		// the answers.
		discovery.getRemoteAdvertisements(null, DiscoveryService.PEER, null, null, 20, new P2PHelperService());
		// The pipe is opened after it has been published, and its listener is one
		// IncomingMessageParser bound to this peer's name and inbox.
		P2PHelperService.getPipeService().createInputPipe(pipe, new IncomingMessageParser(peerName, inbox));
		log.info("peer " + peerName + " joined " + group.getPeerGroupName());
		return group;
	}

	/**
	 * JXTA 2.5 loads its modules only where the java.lang package states a specification version,
	 * which the JDK's own packages no longer do (Java 9 and later): it gets the running one. Needs
	 * --add-opens java.base/java.lang=ALL-UNNAMED.
	 */
	private static void specifyJavaVersion() throws Exception
	{
		Package lang = Package.getPackage("java.lang");
		// If the version is already set, from Java 8 or an earlier call, there is nothing to do.
		if (lang.getSpecificationVersion() != null)
			return;
		Method versionInfo = Class.forName("java.lang.Package$VersionInfo").getDeclaredMethod("getInstance", String.class, String.class, String.class, String.class, String.class, String.class, URL.class);
		versionInfo.setAccessible(true);
		Field field = Package.class.getDeclaredField("versionInfo");
		field.setAccessible(true);
		// Only the specification version is given, for example "17" on Java 17; the other six
		// arguments are null.
		field.set(lang, versionInfo.invoke(null, null, System.getProperty("java.specification.version"), null, null, null, null, null));
	}

	/**
	 * Logs this peer in at the IO server, then runs each request the server sends and returns those
	 * that call back, until the server closes the connection.
	 */
	public static void serveIO(String host, int port) throws Exception
	{
		ServerConnection conn = new ServerConnection(new Socket(host, port));
		IOPeerRequestLogin login = new IOPeerRequestLogin();
		login.setPeername(getComputerName());
		// The login goes out before any request is read.
		conn.write(login);
		while (true)
		{
			IOServerRequest request = (IOServerRequest) conn.read();
			// Null means the server closed the connection.
			if (request == null)
				return;
			request.executeAtPeer();
			if (request instanceof IOServerRequestCallback)
				conn.write(request);
		}
	}

	public static void main(String[] args) throws Exception
	{
		start(getComputerName(), NetworkManager.ConfigMode.EDGE, new IncomingMessageInbox());
		try
		{
			// A failure here is only logged, and the peer stays on the network.
			serveIO(Config.getString("io.server.host"), Integer.parseInt(Config.getString("io.server.port")));
		}
		catch (Exception e)
		{
			log.error("IO server: " + e.getMessage(), e);
		}
		// Joining its own thread never returns, so main blocks and the JVM stays up.
		Thread.currentThread().join();
	}
}
