/*
 * Holds the error text of one R script run; null means that no error was recorded.
 */
package com.fe.scheduler.rscript;

public class RScript {
	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
