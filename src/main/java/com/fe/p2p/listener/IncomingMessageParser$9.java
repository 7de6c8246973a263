/*
 * A callback that keeps its IncomingMessageParser and overrides no step, so it never refuses a
 * send.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$9 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$9(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
