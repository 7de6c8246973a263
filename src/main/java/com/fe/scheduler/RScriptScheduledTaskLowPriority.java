/*
 * Registers an R script task type with a fixed name and id, adding its form fields; failures only
 * print a stack trace.
 */
package com.fe.scheduler;

import com.fe.scheduler.group.RScriptScheduledTask;

public class RScriptScheduledTaskLowPriority extends RScriptScheduledTask {
	public RScriptScheduledTaskLowPriority() {
		super("R Script (Low Priority)","rscriptlowpriority");
		try {
			this.addFormFields(getMyFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
