package com.fe.p2p;

import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PipeAdvertisement;

public class P2PAdvertisement {

	public PipeAdvertisement getPipeAdvertisement(String peerName, PeerGroup group) {
		throw new UnsupportedOperationException("issue K");
	}
}
