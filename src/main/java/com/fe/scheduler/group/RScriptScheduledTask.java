/*
 * execute writes the script to a temporary file and, while holding the class lock, sources the
 * r_script_init file, assigns the run's variables and sources the script file on the shared
 * engine. The RScript attached to the frame collects the R error. A non-null error then becomes
 * the task log and the thrown exception, and success leaves the task log null. Every failure
 * inside the main block is reported to ClientErrorMgmt and then rethrown.
 */
package com.fe.scheduler.group;

import com.fe.Config;
import com.fe.client.ClientErrorMgmt;
import com.fe.p2p.P2PService;
import com.fe.scheduler.MyRengine;
import com.fe.scheduler.MyRengineCallbacks4RScript;
import com.fe.scheduler.ScheduledTask;
import com.fe.scheduler.ScheduledTaskField;
import com.fe.scheduler.StackFrame;
import com.fe.scheduler.rscript.RScript;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionException;

/**
 * R script task run on the JRI engine. JRI allows one Rengine per JVM, so all such tasks share it
 * and take turns; the R errors it prints reach the script's error through
 * MyRengineCallbacks4RScript.
 */
public class RScriptScheduledTask extends ScheduledTask {
	private Logger log = Logger.getLogger(RScriptScheduledTask.class);
	/**
	 * The engine is created lazily on the first call to getEngine, which happens inside the class
	 * lock, so only one is ever made.
	 */
	private static MyRengine engine = null;

	protected RScriptScheduledTask(String name, String shortname) {
		super(name, shortname);
	}

	private static MyRengine getEngine() throws Exception {
		if (engine == null) {
			engine = new MyRengine(new String[] { "--vanilla" }, false, new MyRengineCallbacks4RScript());
			if (!engine.waitForR()) throw new Exception("R engine could not be started");
		}
		return engine;
	}

	public void execute(StackFrame stackframe) throws JobExecutionException, Exception {
		Map data = stackframe.getData();
		String rscript = (String) data.get("rscript");
		log.debug("before starting R script log id:" + stackframe.getLogid());
		// A null script throws before the reporting block, so it is never reported. An empty
		// script returns at once and leaves the task log untouched.
		if (rscript == null) {
			throw new JobExecutionException("Task Failed because no R script found or empty");
		}
		if (rscript.equals("")) return;
		try {
			File file = File.createTempFile("rscript_engine_", ".R");
			FileWriter out = new FileWriter(file);
			out.write(rscript + "\n");
			out.close();
			RScript script = new RScript();
			// The RScript is attached before evaluation, so errors recorded during the run land in
			// it.
			stackframe.setRscript(script);
			// Locking the class object keeps the shared engine to one run at a time, even for
			// callers that bypass ScheduledTaskQueue.
			synchronized (RScriptScheduledTask.class) {
				MyRengine re = getEngine();
				re.setStackFrame(stackframe);
				try {
					re.eval("source(\"" + Config.getString("r_script_init") + "\")");
					// The variables are assigned after the init script and before the user script,
					// so only the user script sees them. Each is assigned as a string, so a
					// trigger time of 1000 arrives as "1000" and an id of 7 as "7".
					re.assign(".trigger_time", "" + stackframe.getTrigger_time());
					re.assign(".scheduler_id", "" + data.get("id"));
					re.assign(".machine", P2PService.getComputerName());
					re.assign(".enginetype", "REngine");
					re.eval("source(\"" + file.getPath() + "\")");
				} finally {
					// Clearing the frame in finally keeps a failed run's frame from staying
					// attached to the engine.
					re.setStackFrame(null);
				}
			}
			file.delete();
			// The error text becomes the log as well as the exception. IncomingMessageParser,
			// however, replies with the exception's text, not the log.
			if (script.getError() != null) {
				stackframe.setTasklog(script.getError());
				throw new Exception("Error in R Script: " + script.getError());
			}
			stackframe.setTasklog(null);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}

	/**
	 * Describes the one field of this task, whose shortname matches the "rscript" key that execute
	 * reads.
	 */
	protected Vector<ScheduledTaskField> getMyFields() {
		Vector<ScheduledTaskField> fields = new Vector<ScheduledTaskField>();
		ScheduledTaskField f = new ScheduledTaskField();
		f.setShortname("rscript");
		f.setFieldlabel("R Script");
		f.setFieldtype("rscript");
		fields.add(f);
		return fields;
	}
}
