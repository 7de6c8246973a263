/*
 * Callback bound to an IncomingMessageParser$9; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$9$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$9 outer;

    IncomingMessageParser$9$1(IncomingMessageParser$9 outer)
    {
        this.outer = outer;
    }
}
