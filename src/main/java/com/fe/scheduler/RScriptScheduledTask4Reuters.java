/*
 * Registers an R script task type with a fixed name and id, adding its form fields; failures only
 * print a stack trace.
 */
package com.fe.scheduler;

import com.fe.scheduler.group.RScriptScheduledTask;

public class RScriptScheduledTask4Reuters extends RScriptScheduledTask {
	public RScriptScheduledTask4Reuters() {
		super("R Script for Reuters","rscript4reuters");
		try {
			this.addFormFields(getMyFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
