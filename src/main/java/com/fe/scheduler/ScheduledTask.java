/*
 * The base of the scheduler tasks. A subclass supplies execute, which receives the StackFrame of
 * one run. Its collected form fields are what listFormFields returns, and IncomingMessageParser
 * uses the first of them as the key for the script.
 */
package com.fe.scheduler;

import java.util.List;
import java.util.Vector;

/** A kind of task the scheduler runs: its name, type key and form fields. */
public abstract class ScheduledTask {
	private String name;
	private String type;
	/**
	 * listFormFields hands out this very Vector, so changes a caller makes alter the task's
	 * fields.
	 */
	private Vector<ScheduledTaskField> fields = new Vector<ScheduledTaskField>();

	protected ScheduledTask(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * This appends, keeping duplicates and the given order.
	 */
	public void addFormFields(Vector<ScheduledTaskField> fields) {
		this.fields.addAll(fields);
	}

	public void removeAllFields() {
		fields.clear();
	}

	public List<ScheduledTaskField> listFormFields() {
		return fields;
	}

	public abstract void execute(StackFrame stackframe) throws Exception;
}
