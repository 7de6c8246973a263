/*
 * Callback bound to an IncomingMessageParser$7; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$7$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$7 outer;

    IncomingMessageParser$7$1(IncomingMessageParser$7 outer)
    {
        this.outer = outer;
    }
}
