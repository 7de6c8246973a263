/*
 * Builds a unicast pipe advertisement named by the message namespace and the peer name, and
 * records it under that name.
 */
package com.fe.p2p;

import net.jxta.document.AdvertisementFactory;
import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroup;
import net.jxta.pipe.PipeService;
import net.jxta.protocol.PipeAdvertisement;

/**
 * The pipe a peer listens on: its ID follows from the peer's name, so any peer of the group can
 * reach a peer it knows by name. Each advertisement made is kept in the machine list.
 */
public class P2PAdvertisement {

	public PipeAdvertisement getPipeAdvertisement(String peerName, PeerGroup group) {
		PipeAdvertisement adv = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
		// The name's bytes use the platform's default charset.
		adv.setPipeID(IDFactory.newPipeID(group.getPeerGroupID(), peerName.getBytes()));
		adv.setType(PipeService.UnicastType);
		adv.setName(P2PHelperService.MESSAGE_NAME_SPACE + ":" + peerName);
		// Replaces any advertisement kept earlier for the same name.
		P2PHelperService.machineList.put(peerName, adv);
		return adv;
	}
}
