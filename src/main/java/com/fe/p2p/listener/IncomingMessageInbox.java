/*
 * No-op before and after hooks for an incoming pipe message event.
 */
package com.fe.p2p.listener;

import net.jxta.pipe.PipeMsgEvent;

public class IncomingMessageInbox
{
	public void before(PipeMsgEvent aEvent)
	{

	}
	public void after(PipeMsgEvent aEvent)
	{
	}
}
