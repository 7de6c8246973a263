/*
 * Abstract base with no-op before and after hooks for outgoing pipe events, which subclasses may
 * override.
 */
package com.fe.p2p.listener;

import net.jxta.pipe.OutputPipeEvent;

public abstract class OutgoingMessageCompose
{
	public void before(OutputPipeEvent aEvent)
	{

	}
	public void after(OutputPipeEvent aEvent)
	{
	}
}
