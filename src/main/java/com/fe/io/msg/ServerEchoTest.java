/*
 * Round-trip timing probe. The peer records its clock and environment in executeAtPeer, and
 * callBack logs the milliseconds elapsed since starttime, tagged with counter.
 */
package com.fe.io.msg;

import java.util.Date;

import org.apache.log4j.Logger;

public class ServerEchoTest extends com.fe.io.request.IOServerRequestCallback {
	
	private Logger log = null;
	
	/**
	 * Both are epoch milliseconds. starttime must be set before dispatch, otherwise callBack
	 * reports the time since the epoch.
	 */
	private long starttime = 0;
	private long peertime = 0;
	
	private String env = null;
	
	private long counter = 0;
	
	public ServerEchoTest() {
		super();
		log = Logger.getLogger(ServerEchoTest.class);
	}


	public long getCounter() {
		return counter;
	}


	public void setCounter(long counter) {
		this.counter = counter;
	}


	public String getEnv() {
		return env;
	}


	public void setEnv(String env) {
		this.env = env;
	}


	public long getStarttime() {
		return starttime;
	}


	public long getPeertime() {
		return peertime;
	}


	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}


	public void setPeertime(long peertime) {
		this.peertime = peertime;
	}


	public void executeAtPeer() {
		System.out.println("executeAtPeer()");
		setPeertime(new Date().getTime());
		// Stores the peer's whole environment map as a single string.
		setEnv( System.getenv().toString() );
	}
	
	public void callBack() {
		long t2 = new Date().getTime();
		long diff = t2-starttime;
		
		log.debug(counter+" -:"+diff);
	}
	
}
