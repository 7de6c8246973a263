/*
 * R script task whose constructor only sets its display name, short name and form fields.
 */
package com.fe.scheduler.group;

public class  RScript4VeryLow extends RScriptScheduledTask
{
	public RScript4VeryLow()
	{
		super("Simulations (to be removed)", "rscript4verylow");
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
