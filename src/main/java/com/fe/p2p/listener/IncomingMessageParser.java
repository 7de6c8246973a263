package com.fe.p2p.listener;

public class IncomingMessageParser {
}
