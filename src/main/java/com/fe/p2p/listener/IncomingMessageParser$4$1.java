/*
 * Callback bound to an IncomingMessageParser$4; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$4$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$4 outer;

    IncomingMessageParser$4$1(IncomingMessageParser$4 outer)
    {
        this.outer = outer;
    }
}
