/*
 * Marks server requests that the peer writes back after executing them, so callBack can follow at
 * the server.
 */
package com.fe.io.request;

import com.fe.io.msg.IOServerRequest;

/** A server request that runs at the peer and is called back at the server when it returns. */
public abstract class IOServerRequestCallback extends IOServerRequest {

	public abstract void callBack();
}
