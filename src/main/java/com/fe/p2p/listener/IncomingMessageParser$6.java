/*
 * A callback that keeps its IncomingMessageParser and overrides no step, so it never refuses a
 * send.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$6 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$6(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
