package com.fe.scheduler;

import org.rosuda.JRI.RMainLoopCallbacks;
import org.rosuda.JRI.Rengine;

public class MyRengine extends Rengine {

	public MyRengine(String[] args, boolean runMainLoop, RMainLoopCallbacks callbacks) {
		super(args, runMainLoop, callbacks);
	}

	public StackFrame getStackFrame() {
		throw new UnsupportedOperationException("issue J");
	}
}
