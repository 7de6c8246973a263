/*
 * R script task with no behaviour of its own; the constructor sets its name, short name and form
 * fields.
 */
package com.fe.scheduler.group;

public class RScriptScheduled4Execution extends RScriptScheduledTask
{
	public RScriptScheduled4Execution()
	{
		super("ID Strategy Execution (to be removed)", "rscript4idexecution");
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
