/*
 * Binds a StackFrame and a parameter Vector into a Rhino scope. The caller builds the gateway with
 * the scope and must call init before it evaluates the script, because the two names exist only
 * after init.
 */
package com.fe.scheduler;

import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/** Puts the running task's context into a Rhino script's scope. */
public class RhinoClassGateway {
	private ScriptableObject scope;
	private StackFrame stackframe;
	private Vector params;

	public RhinoClassGateway(ScriptableObject scope, StackFrame stackframe, Vector params) {
		this.scope = scope;
		this.stackframe = stackframe;
		this.params = params;
	}

	/** The script reads and writes the run as "stackframe" and the task's parameters as "params". */
	public void init() throws Exception {
		// javaToJS wraps the Java object rather than converting it, so whatever the script does
		// acts on this same StackFrame.
		ScriptableObject.putProperty(scope, "stackframe", Context.javaToJS(stackframe, scope));
		ScriptableObject.putProperty(scope, "params", Context.javaToJS(params, scope));
	}
}
