package com.fe.scheduler.group;

import com.fe.scheduler.RServeScheduledTask;

/**
 * This class presents an R script based weather task run through RServe.
 */

public class RScript4Weather extends RServeScheduledTask
{
	/**
	 * Field setup errors are printed and otherwise ignored here.
	 */
	public RScript4Weather()
	{
		super("Weather (RServe)", "rscript4weather");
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
