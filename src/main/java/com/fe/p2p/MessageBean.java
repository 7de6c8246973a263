package com.fe.p2p;

/** A message between peers: its command text. */
public class MessageBean {
	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
