package com.fe.scheduler;

import com.fe.scheduler.rscript.RScript;

import java.util.Map;

public class StackFrame {

	public Map getData() {
		throw new UnsupportedOperationException("issue J");
	}

	public long getLogid() {
		throw new UnsupportedOperationException("issue J");
	}

	public long getTrigger_time() {
		throw new UnsupportedOperationException("issue J");
	}

	public void setTasklog(String tasklog) {
		throw new UnsupportedOperationException("issue J");
	}

	public RScript getRscript() {
		throw new UnsupportedOperationException("issue J");
	}
}
