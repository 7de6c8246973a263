/*
 * A plain bean whose three values all start null. IncomingMessageParser stores a run's script
 * under the shortname, and RScriptScheduledTask uses "rscript" for both the shortname and the
 * type.
 */
package com.fe.scheduler;

/** One form field a task asks for. */
public class ScheduledTaskField {
	private String shortname;
	private String fieldlabel;
	private String fieldtype;

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getFieldlabel() {
		return fieldlabel;
	}

	public void setFieldlabel(String fieldlabel) {
		this.fieldlabel = fieldlabel;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}
}
