/*
 * Base for messages from the server that run on the peer and return nothing.
 */
package com.fe.io.msg;

public abstract class IOServerRequest  {
	
	public abstract void executeAtPeer();
	
}
