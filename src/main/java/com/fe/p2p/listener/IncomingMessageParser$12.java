/*
 * Callback bound to an IncomingMessageParser; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$12 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$12(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
