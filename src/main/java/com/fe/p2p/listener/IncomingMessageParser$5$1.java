/*
 * Callback bound to an IncomingMessageParser$5; overrides nothing from OutgoingMessageCallBack.
 */
package com.fe.p2p.listener;

class IncomingMessageParser$5$1 extends OutgoingMessageCallBack
{

    final IncomingMessageParser$5 outer;

    IncomingMessageParser$5$1(IncomingMessageParser$5 outer)
    {
        this.outer = outer;
    }
}
