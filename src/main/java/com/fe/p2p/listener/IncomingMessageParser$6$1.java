/*
 * Callback bound to an IncomingMessageParser$6; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$6$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$6 outer;

    IncomingMessageParser$6$1(IncomingMessageParser$6 outer)
    {
        this.outer = outer;
    }
}
