/*
 * Scheduler exception carrying a caller-supplied message and always reporting error code 2316.
 */
package com.fe.scheduler.exception;

public class ExceptionQueueFromQ extends SchedulerException
{
	public ExceptionQueueFromQ(String s)
	{
		super(s);
	}


	@Override
	public int getErrorcode()
	{
		return 2316;
	}


}
