package com.fe.util;

import java.util.Collection;

public class SVNInfo {

	public boolean connect() throws Exception {
		throw new UnsupportedOperationException("issue H");
	}

	public Collection logMessages() throws Exception {
		throw new UnsupportedOperationException("issue H");
	}
}
