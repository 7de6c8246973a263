/*
 * Carries one task run through the scheduler. The creator fills the data, the log id and the
 * trigger time. The task then sets the task log and, for R runs, the RScript whose error
 * RScriptScheduledTask reads after sourcing.
 */
package com.fe.scheduler;

import com.fe.scheduler.rscript.RScript;

import java.util.Map;

/**
 * One run of a task: the form values in data (with the scheduler "id"), the queue log id, the
 * trigger time, and what the run leaves behind (task log, the R script of a JRI run).
 */
public class StackFrame {
	/**
	 * The data map is the caller's own map. IncomingMessageParser puts "id" in it as an Integer
	 * and the script under the first field's shortname.
	 */
	private Map data;
	private long logid;
	/**
	 * When IncomingMessageParser creates the frame, this is System.currentTimeMillis at the moment
	 * of the run.
	 */
	private long trigger_time;
	/**
	 * This stays null until a task sets it, and RScriptScheduledTask sets it back to null after a
	 * run without error.
	 */
	private String tasklog;
	private RScript rscript;

	public StackFrame(Map data, long logid, long trigger_time) {
		this.data = data;
		this.logid = logid;
		this.trigger_time = trigger_time;
	}

	public Map getData() {
		return data;
	}

	public long getLogid() {
		return logid;
	}

	public long getTrigger_time() {
		return trigger_time;
	}

	public String getTasklog() {
		return tasklog;
	}

	public void setTasklog(String tasklog) {
		this.tasklog = tasklog;
	}

	public RScript getRscript() {
		return rscript;
	}

	public void setRscript(RScript rscript) {
		this.rscript = rscript;
	}
}
