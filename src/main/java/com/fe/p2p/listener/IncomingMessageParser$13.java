/*
 * Callback bound to an IncomingMessageParser that blocks sending by returning false from
 * validateBeforeSend while ScheduledTaskQueue reports work executing or queued.
 */
package com.fe.p2p.listener;

import com.fe.scheduler.ScheduledTaskQueue;

class IncomingMessageParser$13 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    public boolean validateBeforeSend()
    {
        if(ScheduledTaskQueue.isExecutingOrQueued())
            return false;
        else
            return true;
    }

    IncomingMessageParser$13(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
