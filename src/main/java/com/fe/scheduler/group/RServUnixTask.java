/*
 * Evaluates a scheduled R script through a local Rserve connection. The script's non-blank lines
 * are first copied to a temporary .R file. A connection is then opened with retries, and the
 * script text is passed to parseAndEval. A null result or a result of class try-error counts as a
 * failure: the error message becomes the task log, and on success the task log is cleared. The
 * connection is closed and the file deleted whatever the outcome. Exceptions from this block are
 * reported through the client error handler before being rethrown.
 */
package com.fe.scheduler.group;

import com.fe.client.ClientErrorMgmt;
import com.fe.scheduler.RServeScheduledTask;
import com.fe.scheduler.StackFrame;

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

/**
 * This class presents an R script based task evaluated on a local RServe connection.
 * These tasks use R server.
 */

public class RServUnixTask extends RServeScheduledTask
{
	private Logger		log			= Logger.getLogger(RServeScheduledTask.class);

	private StackFrame stackframe = null;

	public RServUnixTask()
	{
		super("RServe Unix", "rscript4rserveunix");
		try
		{
			this.addFormFields(this.getMyFields());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void execute(StackFrame stackframe) throws JobExecutionException, Exception
	{
		this.stackframe = stackframe;
		Map data = stackframe.getData();
		String rscript = (String) data.get("rscript");
		// A null script fails with a JobExecutionException, while an empty string skips all work
		// and returns normally.
		if (rscript == null)
		{
			throw new JobExecutionException("Task Failed because no R script found or empty");
		}

		if ((rscript != null) && (!rscript.equals("")))
		{
			try
			{
				log.debug("R init source file initiated.");
				BufferedReader br = new BufferedReader(new StringReader(rscript));
				String temp_directory = System.getProperty("java.io.tmpdir");
				File file = new File(temp_directory + File.separator + "rscript"
						+ new SimpleDateFormat("mmddyyy_hh_mmss_").format(new Date()) + new Random().nextInt() + ".R");
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				String line;
				while ((line = br.readLine()) != null)
				{
					if ((line != null) && (!line.equals("")))
					{
						out.write(line + "\n");
					}
				}

				out.close();
				br.close();

				REXP x1;
				RConnection rConnection = null;
				try
				{
					// retry opening the RServe connection up to 50 times
					for (int i = 0; rConnection == null && i < 50; ++i)
					{
						try
						{
							rConnection = new RConnection();
						}
						catch (Exception ex)
						{
							log.error("couldn't open connection");
						}
						// The pause runs after every attempt, including a successful one, so 50
						// failed attempts spend about 10 seconds sleeping.
						try
						{
							Thread.sleep(200);
						}
						catch (Exception e)
						{
						}
					}
					// If no connection opens after 50 tries, nothing is evaluated and the task fails.
					if (rConnection != null)
					{
						// The whole script is sent as one string, then parsed and evaluated in the
						// Rserve session.
						x1 = rConnection.parseAndEval(rscript);
						log.debug("Script from temp file Evaluated");
						log.debug("x1:" + x1);
						// R's try() marks a caught error with class try-error, and asString gives
						// the error text carried in the message.
						if (x1 != null && x1.inherits("try-error"))
						{
							throw new Exception("Error in R Script: " + x1.asString());
						}
						else if (x1 == null)
						{
							throw new Exception("R script:" + data.get("name") + " failed");
						}
						stackframe.setTasklog(null);
					}
					else
					{
						throw new Exception("couldn't open Rserve connection");
					}
				}
				catch (Exception e)
				{
					// The task log takes the bare message, while the rethrown exception adds a
					// prefix; a null result, for example, gives "Error:R script:<name> failed".
					stackframe.setTasklog(e.getMessage());
					throw new Exception("Error:" + e.getMessage());
				}
				finally
				{
					// Cleanup runs on both success and failure, so neither the connection nor the
					// temporary file outlives the run.
					if (rConnection != null)
						rConnection.close();
					file.delete();
					Runtime.getRuntime().gc();
				}

				try
				{
					Thread.sleep(200);
				}
				catch (Exception e1)
				{

				}
			}
			catch (Exception e)
			{
				// The error is reported here and then rethrown, so the scheduler still sees the
				// run fail.
				ClientErrorMgmt.reportError(e, null);
				throw e;
			}

		}
	}

}
