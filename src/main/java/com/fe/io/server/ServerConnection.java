/*
 * Sends each message as a four-byte length followed by the XML that XMLEncoder makes of the bean,
 * over the socket's own streams. write builds the whole document in memory first so that its
 * length is known. read takes the length, then exactly that many bytes, and decodes one object
 * from them.
 */
package com.fe.io.server;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * One IO connection between the server and a peer: requests go both ways as beans written as XML
 * (their bean properties travel, nothing else), each preceded by its length.
 */
public class ServerConnection {

	private Socket socket;
	private Date connectedtime = new Date();
	private String user = null;
	private DataInputStream in;
	private DataOutputStream out;

	public ServerConnection(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	public String getIp() {
		return socket.getInetAddress().getHostAddress();
	}

	public Date getConnectedtime() {
		return connectedtime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Synchronized so that messages from two threads never interleave between a length and its
	 * body.
	 */
	public synchronized void write(Object request) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(bytes);
		encoder.writeObject(request);
		// Closing the encoder ends the XML document, and only after that does bytes.size() cover
		// all of it.
		encoder.close();
		out.writeInt(bytes.size());
		bytes.writeTo(out);
		out.flush();
	}

	/** The next request, or null once the other side has closed the connection. */
	public Object read() throws IOException {
		byte[] bytes;
		try {
			// Only a close that comes before a length counts as the end; a close inside a message
			// makes readFully throw EOFException instead.
			bytes = new byte[in.readInt()];
		} catch (EOFException e) {
			return null;
		}
		in.readFully(bytes);
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(bytes));
		Object request = decoder.readObject();
		decoder.close();
		return request;
	}
}
