/*
 * Callback bound to an IncomingMessageParser; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$17 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$17(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
