/*
 * A JRI engine that carries the StackFrame of the run in progress. RScriptScheduledTask sets it
 * before evaluating a script and resets it to null in a finally block, so it is null between runs.
 */
package com.fe.scheduler;

import org.rosuda.JRI.RMainLoopCallbacks;
import org.rosuda.JRI.Rengine;

/** The JRI engine, holding the StackFrame of the task it is running. */
public class MyRengine extends Rengine {
	private StackFrame stackFrame = null;

	public MyRengine(String[] args, boolean runMainLoop, RMainLoopCallbacks callbacks) {
		super(args, runMainLoop, callbacks);
	}

	public StackFrame getStackFrame() {
		return stackFrame;
	}

	public void setStackFrame(StackFrame stackFrame) {
		this.stackFrame = stackFrame;
	}
}
