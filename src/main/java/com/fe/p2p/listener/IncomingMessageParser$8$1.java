/*
 * Callback bound to an IncomingMessageParser$8; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$8$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$8 outer;

    IncomingMessageParser$8$1(IncomingMessageParser$8 outer)
    {
        this.outer = outer;
    }
}
