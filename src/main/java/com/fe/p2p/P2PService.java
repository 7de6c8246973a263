package com.fe.p2p;

import net.jxta.platform.NetworkManager;

/** The peer: owns the JXTA network manager. */
public class P2PService {

	private static NetworkManager manager = null;

	public static NetworkManager getManager() {
		return manager;
	}

	public static String getComputerName() {
		return P2PHelperService.getComputerName();
	}

	public static void main(String[] args) throws Exception {
		throw new UnsupportedOperationException("issue K");
	}
}
