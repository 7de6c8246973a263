/*
 * Gives static, lazily cached access to the JXTA net peer group and its discovery and pipe
 * services, using the network manager from P2PService. Each getter fills its cache on first use
 * and returns that object afterwards; getNewPipeService instead refetches and overwrites the
 * cached pipe service. It also records the peer start time and resolves the local host name. As a
 * discovery listener, it walks each event's peer advertisements and requests a pipe advertisement
 * for every peer whose name lacks the helper group prefix.
 */
package com.fe.p2p;

import com.fe.Config;

import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import net.jxta.discovery.DiscoveryEvent;
import net.jxta.discovery.DiscoveryListener;
import net.jxta.discovery.DiscoveryService;
import net.jxta.peergroup.PeerGroup;
import net.jxta.pipe.PipeService;
import net.jxta.platform.NetworkManager;
import net.jxta.protocol.PeerAdvertisement;

import org.apache.log4j.Logger;

public class P2PHelperService implements DiscoveryListener
{
	public static final String MESSAGE_NAME_SPACE = "PipeTaskMsg";
	private static transient NetworkManager manager = null;
	protected static HashMap machineList = new HashMap();
	protected static Vector messages = new Vector();
	private static transient DiscoveryService discovery = null;
	private static PipeService pipeService = null;
	private static PeerGroup netPeerGroup = null;
	private static Date startedTime = null;
	private Logger log = Logger.getLogger(com.fe.p2p.P2PService.class);
	/**
	 * Name prefix of helper peers to skip. It is static, so a value set from config by any
	 * instance holds for all instances.
	 */
	private static String defaultP2PGroup = "DiscoveryHelperServer";
	
	public static NetworkManager getManager()
	{
		return P2PService.getManager();
	}
	
	public static PeerGroup getPeerGroup()
	{
		if (netPeerGroup == null)
			netPeerGroup = getManager().getNetPeerGroup();
		return netPeerGroup;
	}
	
	public static DiscoveryService getDiscoveryService()
	{
		if (discovery == null)
		{
			discovery = getPeerGroup().getDiscoveryService();
		}
		return discovery;
	}
	
	public static PipeService getPipeService()
	{
		if (pipeService == null)
		{
			pipeService = getPeerGroup().getPipeService();
		}
		return pipeService;
	}

	public static PipeService getNewPipeService()
	{
		pipeService = getPeerGroup().getPipeService();
		return pipeService;
	}
	
	public static Date getPeerStartedTime()
	{
		// Null until setPeerStarted has run.
		return startedTime;
	}
	
	protected static void setPeerStarted()
	{
		startedTime = new Date();
	}	

	public static String getComputerName()
	{
		// Falls back to "[unknown]" when the local host lookup fails.
		String machineName = "[unknown]";
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			machineName = addr.getHostName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return machineName;
	}
	
	public void discoveryEvent(DiscoveryEvent ev)
	{
		// A non-empty p2p.helper.groupname replaces the prefix, while null or empty keeps the last
		// value. For example, "HelperA" skips "HelperA-01" but processes "NodeX".
		if (Config.getValue("p2p.helper.groupname") != null && !(Config.getValue("p2p.helper.groupname").equals("")))
			defaultP2PGroup = Config.getValue("p2p.helper.groupname");

		Enumeration searchResults = ev.getSearchResults();
		log.debug("discoveryEvent() called");
		if (searchResults != null)
		{
			while (searchResults.hasMoreElements())
			{
				PeerAdvertisement adv = (PeerAdvertisement) searchResults.nextElement();
				log.debug(" adv.getName(): " + adv.getName());
				if (adv.getName().startsWith(defaultP2PGroup))
				{					
				}
				else
				{
					P2PAdvertisement p2PAdvertisement = new P2PAdvertisement();
					p2PAdvertisement
							.getPipeAdvertisement(adv.getName(), getManager()
									.getNetPeerGroup());
				}
			}
		}
	}		
}
