package com.fe.scheduler;

import java.util.Vector;

import org.mozilla.javascript.ScriptableObject;

public class RhinoClassGateway {

	public RhinoClassGateway(ScriptableObject scope, StackFrame stackframe, Vector params) {
		throw new UnsupportedOperationException("issue J");
	}

	public void init() throws Exception {
		throw new UnsupportedOperationException("issue J");
	}
}
