/*
 * A bean with two String properties, command and from, both null until set, and no other state or
 * behavior.
 */
package com.fe.p2p;

/** A message between peers: its command text and the peer that sent it, where a reply goes. */
public class MessageBean {
	private String command;
	private String from;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
