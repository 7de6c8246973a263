/*
 * Base for messages from a peer that run on the server against a ServerConnection.
 */
package com.fe.io.msg;

import com.fe.io.server.ServerConnection;

public abstract class IOPeerRequest  {
	
	public abstract void executeAtServer(ServerConnection conn);
	
}
