package com.fe.scheduler.group;

import com.fe.scheduler.ScheduledTask;
import com.fe.scheduler.ScheduledTaskField;
import com.fe.scheduler.StackFrame;

import java.util.Vector;

public class RScriptScheduledTask extends ScheduledTask {

	protected RScriptScheduledTask(String name, String shortname) {
		super(name, shortname);
	}

	protected Vector<ScheduledTaskField> getMyFields() {
		throw new UnsupportedOperationException("issue J");
	}

	public void execute(StackFrame stackframe) throws Exception {
		throw new UnsupportedOperationException("issue J");
	}
}
