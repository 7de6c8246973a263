package com.fe.scheduler.group;

/**
 * This class presents an R script based task with low priority.
 */

public class RScriptScheduledTaskLowPriority extends RScriptScheduledTask
{
	/**
	 * Errors while adding form fields are printed and then ignored.
	 */
	public RScriptScheduledTaskLowPriority()
	{
		super("Low Priority (REngine)", "rscriptlowpriority");
		try
		{
			addFormFields(getMyFields());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
