/*
 * Writes client call failures to the log with the exception's stack trace; nothing is rethrown
 * here.
 */
package com.fe.client;

import org.apache.log4j.Logger;

public class ClientErrorMgmt {

	private static Logger log = Logger.getLogger(ClientErrorMgmt.class);

	/**
	 * Logs an error that a client call ran into, with the call's context text; the caller rethrows it.
	 */
	public static void reportError(Exception x, String context) {
		// A null context drops the bracketed part; context "x" gives "Client call failed [x]: "
		// followed by the message.
		log.error("Client call failed" + (context == null ? "" : " [" + context + "]") + ": " + x.getMessage(), x);
	}
}
