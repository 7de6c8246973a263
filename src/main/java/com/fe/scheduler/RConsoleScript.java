/*
 * Runs a scheduled R script as a separate Rscript process. It writes one temporary .R file
 * containing the non-blank lines of the file named by the r_script_init setting, then dot-prefixed
 * metadata variables, then the task's script. The merged process output goes to the execution-plan
 * log and the task log, and a non-zero exit code fails the task.
 */
package com.fe.scheduler;

import com.fe.Config;
import com.fe.client.ClientErrorMgmt;
import com.fe.p2p.P2PService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionException;

public class RConsoleScript extends com.fe.scheduler.group.RScriptScheduledTask{
	private Logger log = Logger.getLogger(RConsoleScript.class);
	/**
	 * Holds the frame passed to the most recent execute call.
	 */
	protected StackFrame stackframe = null;
	
	public RConsoleScript(String name, String uniqueid) {
		super(name, uniqueid);
	}
	
	/**
	 * A null script throws, while an empty script matches neither branch and returns without
	 * running anything.
	 */
	@SuppressWarnings("unused")
	public void execute(StackFrame _stackframe) throws JobExecutionException, Exception {
		log.debug("RScriptScheduledTask.execute() called");
		this.stackframe = _stackframe;
		Map data = stackframe.getData();
		Number id = (Number) data.get("id");
		String rscript = (String) data.get("rscript");
		log.debug("before starting R script log id:" + stackframe.getLogid());
		
		log.debug("~~~~~~~~~~R Script started excecuting...");
		if (rscript == null) {
			throw new JobExecutionException("Task Failed because no R script found or empty");
		} else if (rscript != null && !rscript.equals("")) {
			try {
				// The init file is copied first so the metadata assignments and the task script
				// run after it.
				BufferedReader br = new BufferedReader(new FileReader(Config.getString("r_script_init")));
				String line;
				String res;
				String temp = System.getProperty("java.io.tmpdir");
				SimpleDateFormat sdf = new SimpleDateFormat("mmddyyy_hh_mmss_");
				File rScriptFile = new File(temp + File.separator + "rscript_console_" + sdf.format(new Date()) + (new Random().nextInt()) + ".R");

				BufferedWriter bw_script = new BufferedWriter(new FileWriter(rScriptFile));
				// Blank lines are dropped both here and when copying the task script.
				while ((line = br.readLine()) != null) {
					if (line != null && !line.equals("")) {
						bw_script.write(line + "\n");
					}
				}

				// Each value is written inside double quotes, so the script sees them as R
				// strings, for example .scheduler_id="42" for id 42.
				bw_script.write(".trigger_time=\"" + stackframe.getTrigger_time() + "\";\n");
				bw_script.write(".scheduler_id=\"" + id + "\";\n");
				bw_script.write(".machine=\"" + P2PService.getComputerName() + "\";\n");
				bw_script.write(".enginetype=\"RConsole\";\n");
				// The connection id list is always written as an empty string for this engine
				// type.
				bw_script.write(".connection_ids=\"" + "" + "\";\n");

				BufferedReader brTemp = new BufferedReader(new StringReader(rscript));
				while ((line = brTemp.readLine()) != null) {
					if (line != null && !line.equals("")) {
						bw_script.write(line + "\n");
					}
				}
				bw_script.close();
				brTemp.close();
				
				// This string is only logged; the ProcessBuilder below builds the command that
				// actually runs.
				String cmd = "cmd.exe /c Rscript " + rScriptFile.getPath();
				log.debug("----> executing command:" + cmd);
				
				new SchedulerExePlanLogs(id.intValue(),stackframe.getTrigger_time()).log("RCMD starting..");
				// The path goes as one argument, so a space in the temp directory does not split it.
				Process p = new ProcessBuilder("cmd.exe", "/c", "Rscript", rScriptFile.getPath()).redirectErrorStream(true).start();
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String str = "";
				String output = "";
				// Standard error is merged into standard output, so warnings cannot fill an unread
				// pipe. The loop blocks until the process closes that stream.
				while ((str = in.readLine()) != null) {
					// Every line is prefixed with a newline, so a two-line output "a","b" becomes
					// "\na\nb".
					output += "\n" + str;
				}
				log.debug("output:"+output);
				
				new SchedulerExePlanLogs(id.intValue(),stackframe.getTrigger_time()).log("--output--\n" + output );
				stackframe.setTasklog(output);
				// waitFor is called only after the output stream has closed; a non-zero exit
				// raises an error naming the task's "name" entry.
				if (p.waitFor() != 0) throw new Exception("R script:" + data.get("name") + " failed");
				log.debug("Script from temp file Evaluated");
			} catch (Exception e) {
				// The error is reported and then rethrown, so the scheduler still sees the
				// failure.
				ClientErrorMgmt.reportError(e,null);
				throw e;
			} 
		}
	}
}
