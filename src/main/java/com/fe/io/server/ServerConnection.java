package com.fe.io.server;

public class ServerConnection {

	public String getIp() {
		throw new UnsupportedOperationException("issue K");
	}

	public java.util.Date getConnectedtime() {
		throw new UnsupportedOperationException("issue K");
	}

	public void setUser(String user) {
		throw new UnsupportedOperationException("issue K");
	}
}
