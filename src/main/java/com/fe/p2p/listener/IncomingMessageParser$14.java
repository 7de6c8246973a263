/*
 * Callback bound to an IncomingMessageParser; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$14 extends OutgoingMessageCallBack
{

    final IncomingMessageParser parser;

    IncomingMessageParser$14(IncomingMessageParser parser)
    {
        this.parser = parser;
    }
}
