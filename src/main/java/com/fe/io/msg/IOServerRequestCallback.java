/*
 * Base for messages from the server that run on the peer and yield a HashMap, with a callBack hook
 * and a stored cbdata map.
 */
package com.fe.io.msg;

import java.util.HashMap;

public abstract class IOServerRequestCallback  {
	
	private HashMap cbdata = null;
	
	
	public final void setCallBackData(HashMap cbdata) {
		this.cbdata = cbdata;
	}
	
	public final HashMap getCallBackData() {
		return cbdata;
	}
	
	
	public abstract HashMap executeAtPeer();
	
	public abstract void callBack(HashMap cbdata);
	
}
