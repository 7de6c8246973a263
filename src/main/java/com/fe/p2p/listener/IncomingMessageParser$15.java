/*
 * Callback bound to an IncomingMessageParser that, when a send fails, reports the failure to
 * LoadBalancingQueue using an execution id read from the message's colon-separated command.
 */
package com.fe.p2p.listener;

import com.fe.p2p.MessageBean;
import com.fe.scheduler.balance.LoadBalancingQueue;

import java.util.StringTokenizer;

import net.jxta.pipe.OutputPipeEvent;

class IncomingMessageParser$15 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    public void onFail(OutputPipeEvent aEvent, MessageBean msgBean, String aErrMsg)
    {
        StringTokenizer strt = new StringTokenizer(msgBean.getCommand(), ":");
        int executionId = 0;
        // The command needs at least five tokens, and the id is the second one. For example,
        // "run:42:a:b:c" gives 42. Fewer tokens or a non-numeric second token leave 0.
        if(strt.countTokens() >= 5)
        {
            strt.nextToken();
            String msg = strt.nextToken();
            try
            {
                executionId = Integer.parseInt(msg);
            }
            catch(Exception e) { }
        }
        // Ids of zero or below are not reported.
        if(executionId > 0)
            LoadBalancingQueue.executionFailed(executionId, aErrMsg);
    }

    IncomingMessageParser$15(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
