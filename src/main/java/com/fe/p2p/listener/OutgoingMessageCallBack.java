/*
 * The base of the send callbacks. send asks validateBeforeSend of each one before it opens a pipe,
 * calls before and after around the send, and calls onFail when the send fails.
 */
package com.fe.p2p.listener;

import com.fe.p2p.MessageBean;

import net.jxta.pipe.OutputPipeEvent;

/**
 * Callbacks of an outgoing message; each does nothing here, so subclasses override only the step
 * they need.
 */
public class OutgoingMessageCallBack extends OutgoingMessageCompose
{
	/** False refuses the send. */
	public boolean validateBeforeSend()
	{
		return true;
	}

	public void onFail(OutputPipeEvent aEvent, MessageBean msgBean, String aErrMsg)
	{
	}
}
