/*
 * Callback bound to an IncomingMessageParser; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$16 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$16(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
