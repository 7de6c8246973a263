package com.fe.scheduler.group;

import com.fe.scheduler.RServeScheduledTask;
import com.fe.scheduler.StackFrame;

import org.apache.log4j.Logger;

/**
 * This class presents an R script based task with very low priority.
 * These tasks use R server.
 */

public class RServeLowPriorityTask extends RServeScheduledTask
{
	private Logger		log			= Logger.getLogger(RServeScheduledTask.class);

	private StackFrame stackframe = null;

	/**
	 * Only registers form fields; execution is inherited from RServeScheduledTask. Field setup
	 * errors are printed and ignored.
	 */
	public RServeLowPriorityTask()
	{
		super("Very Low Priority (RServe)", "rscript4rservelow");
		try
		{
			this.addFormFields(this.getMyFields());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
