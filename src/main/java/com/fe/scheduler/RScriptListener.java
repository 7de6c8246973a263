/*
 * Callbacks for when an RScript's source is sent and when its output and error arrive.
 */
package com.fe.scheduler;

import com.fe.scheduler.rscript.RScript;

public interface RScriptListener {
	public void onScriptSent(RScript name, String script) throws Exception;
	public void onScriptFinished(RScript name, String output, String error) throws Exception;
}
