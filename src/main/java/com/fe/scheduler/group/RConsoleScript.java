/*
 * Runs a scheduled R script by building a temporary .R file and launching the Rscript command on
 * it. The file is assembled in a fixed order: the non-blank lines of the init file named by the
 * r_script_init setting, then R assignments for trigger time, scheduler id, machine name, engine
 * type and an empty connection id list, then the non-blank lines of the task's own script. The
 * process output is collected, written to the plan log and stored as the task log before the exit
 * code is checked. Any failure inside the run is reported through the client error handler and
 * rethrown.
 */
package com.fe.scheduler.group;

import com.fe.Config;
import com.fe.client.ClientErrorMgmt;
import com.fe.p2p.P2PService;
import com.fe.scheduler.SchedulerExePlanLogs;
import com.fe.scheduler.StackFrame;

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

/**
 * R script task that writes the script to a temporary file and runs it with the Rscript console command.
 */

public class RConsoleScript extends RScriptScheduledTask
{
	private Logger	log			= Logger.getLogger(RConsoleScript.class);
	/**
	 * Holds the frame of the latest execute call and is overwritten on every run.
	 */
	protected StackFrame stackframe		= null;

	public RConsoleScript(String name, String shortname)
	{
		super(name, shortname);
	}


	@Override
	public void execute(StackFrame stackframe) throws JobExecutionException, Exception
	{
		log.debug("RScriptScheduledTask.execute() called");
		this.stackframe = stackframe;
		Map data = stackframe.getData();
		// The id must be a Number: a missing id still lets the file be written, but fails at
		// intValue when the plan log is created.
		Number id = (Number) data.get("id");
		String rscript = (String) data.get("rscript");

		log.debug("before starting R script log id:" + stackframe.getLogid());
		log.debug("~~~~~~~~~~R Script started excecuting...");
		// A null script fails at once, while an empty string skips the block below and returns
		// without running anything.
		if (rscript == null)
		{
			throw new JobExecutionException("Task Failed because no R script found or empty");
		}
		if ((rscript != null) && (!rscript.equals("")))
		{
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(Config.getString("r_script_init")));
				String temp_directory = System.getProperty("java.io.tmpdir");
				// The formatted timestamp plus a random int makes it unlikely that two runs
				// started close together write the same file.
				File file = new File(temp_directory + File.separator + "rscript_console_"
						+ new SimpleDateFormat("mmddyyy_hh_mmss_").format(new Date()) + new Random().nextInt() + ".R");
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				String init_string = "";

				while ((init_string = br.readLine()) != null)
				{
					if ((init_string != null) && (!init_string.equals("")))
					{
						out.write(init_string + "\n");
					}
				}
				br.close();

				// expose the run context to the script as R variables
				out.write(".trigger_time=\"" + stackframe.getTrigger_time() + "\";\n");
				out.write(".scheduler_id=\"" + id + "\";\n");
				out.write(".machine=\"" + P2PService.getComputerName() + "\";\n");
				out.write(".enginetype=\"RConsole\";\n");
				out.write(".connection_ids=\"" + "" + "\";\n");
				String line = "";
				BufferedReader br1 = new BufferedReader(new StringReader(rscript));

				while ((line = br1.readLine()) != null)
				{
					if ((line != null) && (!line.equals("")))
					{
						out.write(line + "\n");
					}
				}

				// The writer is closed before launch so Rscript reads the complete file.
				out.close();
				br1.close();
				// Built only for the debug log; the process itself is started from the argument
				// array below.
				String command = "Rscript " + file.getPath();

				log.debug("----> executing command:" + command);
				SchedulerExePlanLogs tsl = new SchedulerExePlanLogs(id.intValue(), stackframe.getTrigger_time());
				tsl.log("RCMD starting..");
				// The array form passes the path as one argument, so spaces in the temp directory
				// do not split it. Standard error is merged into the output, so warnings cannot fill
				// an unread pipe.
				Process p = new ProcessBuilder("Rscript", file.getPath()).redirectErrorStream(true).start();
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line1 = "";
				String output = "";

				// The stream is read to its end before waitFor, so the child cannot block on a
				// full output buffer.
				while ((line1 = input.readLine()) != null)
				{
					log.debug("reading line:" + line1);
					// Each line is prefixed with a newline, so lines "a" and "b" give "\na\nb".
					output += "\n" + line1;
				}

				log.debug("output:" + output);
				tsl = new SchedulerExePlanLogs(id.intValue(), stackframe.getTrigger_time());
				tsl.log("--output--\n" + output);
				stackframe.setTasklog(output);
				// A nonzero exit code fails the task only after the output has been logged, so
				// failed runs still keep their output in the task log.
				if (p.waitFor() != 0) throw new Exception("R script:" + data.get("name") + " failed");
				log.debug("Script from temp file Evaluated");
			}
			catch (Exception e)
			{
				ClientErrorMgmt.reportError(e, null);
				throw e;
			}
		}

	}
}
