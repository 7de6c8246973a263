/*
 * Quartz job that reads scheduler_id, trigger_time and started_time from the job data map and
 * prints the scheduler id and trigger time; started_time is read but not printed.
 */
package com.fe.scheduler;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ScheduledTaskTimeout implements Job{


	  public void execute(JobExecutionContext jcontext) throws JobExecutionException {
	    // Fails with a NullPointerException if "scheduler_id" is absent, or a ClassCastException
	    // if it is not an Integer.
	    int sch_id= ((Integer)jcontext.getJobDetail().getJobDataMap().get("scheduler_id")).intValue();
	    Number trigger_time= (Number)jcontext.getJobDetail().getJobDataMap().get("trigger_time");
	    Number started_time= (Number)jcontext.getJobDetail().getJobDataMap().get("started_time");

	    System.out.println("---Executing task");
	    System.out.println("scheduler_id:"+sch_id);
	    System.out.println("trigger_id:"+trigger_time);
	    
	  }

	
}
