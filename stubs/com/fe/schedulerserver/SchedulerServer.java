package com.fe.schedulerserver;

import com.fe.Config;
import com.fe.db.SchedulerDB;
import com.fe.db.SuperDB;
import com.fe.scheduler.ScheduledTask;
import com.fe.scheduler.ScheduledTaskField;
import com.fe.scheduler.ScheduledTaskQueue;
import com.fe.scheduler.ScheduledTaskTimeout;
import com.fe.scheduler.StackFrame;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * STAND-IN for the scheduler server, the host that commands the peers (not rebuilt here). It does
 * its part for one run on this machine: it names a task class and a script, builds the StackFrame,
 * arms the task's ScheduledTaskTimeout job under Quartz, hands the run to ScheduledTaskQueue and
 * prints the task log and the run's execution-plan log.
 *
 * Arguments: task class, script file, [scheduler id (1)], [timeout in seconds (60)].
 */
public class SchedulerServer {

	public static void main(String[] args) throws Exception {
		Class type = Class.forName(args[0]);
		ScheduledTask task;
		try {
			task = (ScheduledTask) type.getConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			task = (ScheduledTask) type.getConstructor(String.class, String.class).newInstance(type.getSimpleName(), type.getSimpleName());
		}
		int id = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		int timeout = args.length > 3 ? Integer.parseInt(args[3]) : 60;
		long triggerTime = System.currentTimeMillis();

		// the script goes under the task's form field; a task that lists none reads "rscript"
		Map data = new HashMap();
		data.put("id", id);
		List fields = task.listFormFields();
		data.put(fields.isEmpty() ? "rscript" : ((ScheduledTaskField) fields.get(0)).getShortname(), new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8"));
		StackFrame stackframe = new StackFrame(data, triggerTime, triggerTime);

		Scheduler quartz = new StdSchedulerFactory().getScheduler();
		JobDetail timeoutJob = new JobDetail("timeout-" + id, "scheduler", ScheduledTaskTimeout.class);
		timeoutJob.getJobDataMap().put("scheduler_id", id);
		timeoutJob.getJobDataMap().put("trigger_time", triggerTime);
		timeoutJob.getJobDataMap().put("started_time", System.currentTimeMillis());
		quartz.scheduleJob(timeoutJob, new SimpleTrigger("timeout-" + id, "scheduler", new Date(triggerTime + timeout * 1000L)));
		quartz.start();
		try {
			ScheduledTaskQueue.execute(task, stackframe);
			System.out.println("Task done.");
		} catch (Exception e) {
			System.out.println("Task failed: " + e.getMessage());
		}
		quartz.shutdown(true);

		System.out.println("Task log: " + stackframe.getTasklog());
		System.out.println("Execution-plan log:");
		SchedulerDB sdb = SuperDB.getSchedulerDB();
		sdb.connectDB(Config.getString("db_scheduler_name"));
		for (Iterator it = sdb.getSchedulerExeLogs(id, triggerTime).iterator(); it.hasNext();) {
			Map line = (Map) it.next();
			System.out.println(line.get("logged_time") + " " + line.get("msg"));
		}
		sdb.closeDB();
		// the JRI engine's thread would keep the JVM alive
		System.exit(0);
	}
}
