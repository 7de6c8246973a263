package com.fe.scheduler.group;

/**
 * This class presents an R script based task for Bloomberg downloads.
 */

public class RScriptScheduledTask4Bloomberg extends RScriptScheduledTask
{
	/**
	 * Registers fields from getMyFields; a failure is printed, not thrown.
	 */
	public RScriptScheduledTask4Bloomberg()
	{
		super("RBloomberg Download (REngine)", "rscript4bb");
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
