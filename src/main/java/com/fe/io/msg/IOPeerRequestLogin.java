/*
 * Login message from a peer. When it runs on the server, it logs the connection's IP and connect
 * time, then records peername as the connection's user.
 */
package com.fe.io.msg;

import com.fe.io.server.ServerConnection;

import org.apache.log4j.Logger;

public class IOPeerRequestLogin extends IOPeerRequest {
	
	private String peername = null;
	private Logger log = null;
	
	public IOPeerRequestLogin() {
		super();
		log = Logger.getLogger(IOPeerRequestLogin.class);
	}

	
	public String getPeername() {
		return peername;
	}

	public void setPeername(String peername) {
		this.peername = peername;
	}


	public void executeAtServer(ServerConnection conn) {
		log.debug("logged-in message...from peer:"+peername+" ServerConnection, IP:"+conn.getIp()+" connected time:"+conn.getConnectedtime());
		// peername must be set before sending, otherwise the user is set to null.
		conn.setUser(peername);
	}
	
}
