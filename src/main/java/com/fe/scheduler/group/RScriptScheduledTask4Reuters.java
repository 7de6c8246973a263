/*
 * R script task that only sets its display name, short name and form fields at construction.
 */
package com.fe.scheduler.group;

public class RScriptScheduledTask4Reuters extends RScriptScheduledTask
{
	public RScriptScheduledTask4Reuters()
	{
		super("Reuters (REngine) (to be removed)", "rscript4reuters");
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
