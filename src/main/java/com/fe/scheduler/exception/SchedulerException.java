/*
 * A checked exception that carries only its message; getErrorcode always returns 0.
 */
package com.fe.scheduler.exception;

public class SchedulerException extends Exception
{
	public SchedulerException(String s)
	{
		super(s);
	}

	public int getErrorcode()
	{
		return 0;
	}
}
