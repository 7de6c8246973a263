/*
 * Runs a scheduled R script on an Rserve server. The non-blank lines are written to a temporary
 * file, which is deleted afterwards. A connection is then opened, retrying up to 50 times, and the
 * original script string is sent to parseAndEval. A try-error or null result fails the task. The
 * task log is cleared on success and set to the error message on failure.
 */
package com.fe.scheduler;

import com.fe.client.ClientErrorMgmt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionException;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.Rserve.RConnection;

public class RServeLowPriorityTask extends RServeScheduledTask {
	/**
	 * Messages are logged under the RServeScheduledTask category, not this class.
	 */
	private Logger log = Logger.getLogger(RServeScheduledTask.class);
	private StackFrame stackframe = null;

	public RServeLowPriorityTask() {
		super("RServe Script (Low Priority)","rscript4rservelow");
		try {
			this.addFormFields(getMyFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void execute(StackFrame _stackframe) throws JobExecutionException, Exception {
		this.stackframe = _stackframe;
		Map data = stackframe.getData();
		REXP x1 = null;
		String script = (String) data.get("rscript");
		// A null script throws; an empty script skips everything and returns normally.
		if (script == null) {
			throw new JobExecutionException("Task Failed because no R script found or empty");
		} else if (script != null && !script.equals("")) {
			try {
				String line;
				log.debug("R init source file initiated.");

				BufferedReader brTemp = new BufferedReader(new StringReader(script));
				String rs_folder = System.getProperty("java.io.tmpdir");
				SimpleDateFormat sdf = new SimpleDateFormat("mmddyyy_hh_mmss_");
				File rScriptFile = new File(rs_folder + File.separator + "rscript" + sdf.format(new Date()) + (new Random().nextInt()) + ".R");

				BufferedWriter bw_script = new BufferedWriter(new FileWriter(rScriptFile));

				while ((line = brTemp.readLine()) != null) {
					if (line != null && !line.equals("")) {
						bw_script.write(line + "\n");
					}
				}
				bw_script.close();
				brTemp.close();
				RConnection c = null;

				try {
					// retry opening the Rserve connection up to 50 times
					int times = 0;
					// Every attempt, including a successful one, is followed by a 200 ms pause, so
					// opening waits at least 200 ms and up to about 10 seconds of sleeping before
					// giving up.
					while (c == null && times < 50) {
						try {
							c = new RConnection();
						} catch (Exception e) {
							log.error("couldn't open connection");
						}

						try {
							Thread.sleep(200);
						} catch (Exception x) {
						}

						times++;
					}

					// If every attempt fails, nothing is evaluated and the task fails.
					if (c != null) {
						// The string itself is evaluated; the temporary file's contents are never
						// read back.
						x1 = c.parseAndEval(script);
						log.debug("Script from temp file Evaluated");
						log.debug("x1:" + x1);

						// A try-error result is turned into an exception carrying R's error text.
						if (x1 != null && x1.inherits("try-error")) {
							throw new Exception("Error in R Script: " + x1.asString());
						} else if (x1 == null) {
							throw new Exception("R script:" + data.get("name") + " failed");
						} else {
							// on success the task log is cleared
							stackframe.setTasklog(null);
						}
					} else {
						throw new Exception("couldn't open Rserve connection");
					}
				} catch (Exception e) {
					// Any failure here, including a closed connection, replaces the task log with
					// the message and rethrows it with an "Error:" prefix.
					stackframe.setTasklog(e.getMessage());
					throw new Exception("Error:" + e.getMessage());
				} finally {
					if (c != null) {
						c.close();
					}
					// The connection is closed and the temporary file removed whether or not
					// evaluation succeeded.
					rScriptFile.delete();
					Runtime.getRuntime().gc();
				}
				try {
					Thread.sleep(200);
				} catch (Exception x) {
				}
			} catch (Exception e) {
				// The outer handler reports the wrapped error and rethrows it, so the caller still
				// receives the failure.
				ClientErrorMgmt.reportError(e, null);
				throw e;
			}
		}
	}
}
