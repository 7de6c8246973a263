/*
 * Runs each kind of scheduled task through ScheduledTaskQueue.execute with a StackFrame for
 * scheduler id 4711, and checks what the run leaves behind. That means the task log on the frame,
 * the R script error, the execution-plan log in the scheduler database, and the message of the
 * exception a failed run ends with. R console, Rserve, REngine and Rhino tasks are covered. The
 * ScheduledTaskTimeout job runs under a real Quartz scheduler to see it read its job data.
 */
package com.fe.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fe.Config;
import com.fe.db.SchedulerDB;
import com.fe.db.SuperDB;
import com.fe.scheduler.group.RServUnixTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/** S1-S5: each task kind run through ScheduledTaskQueue as the scheduler hands it a run. */
public class ScheduledTasksTest {

	/**
	 * A null script leaves the key out of the data altogether, which is the case the empty-script
	 * test needs; id 4711 is what the log lookup and the R context checks read back.
	 */
	private static StackFrame frame(String field, String script) {
		Map data = new HashMap();
		data.put("id", 4711);
		if (script != null) data.put(field, script);
		return new StackFrame(data, 1, System.currentTimeMillis());
	}

	/** Runs the task and answers the message of the exception it ends with, or null. */
	private static String run(ScheduledTask task, StackFrame frame) {
		// Catching the exception turns every outcome into a value the tests can assert on: null
		// means the run ended normally.
		try {
			ScheduledTaskQueue.execute(task, frame);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void consoleOutputIsTaskLogAndExecutionPlanLog() throws Exception {
		// The output goes through cat, so it has to reach the task log, and .enginetype is
		// expected to read RConsole inside the console engine.
		StackFrame f = frame("rscript", "cat('sum', 1 + 2, .enginetype, '\\n')");
		assertNull(run(new com.fe.scheduler.group.RConsoleScript("R console", "rconsole"), f));
		assertTrue(f.getTasklog(), f.getTasklog().contains("sum 3 RConsole"));
		SchedulerDB sdb = SuperDB.getSchedulerDB();
		sdb.connectDB(Config.getString("db_scheduler_name"));
		// The execution-plan log is looked up by the same id and trigger time the frame carries;
		// two lines are expected, the start marker and then the console output.
		Vector logs = sdb.getSchedulerExeLogs(4711, f.getTrigger_time());
		sdb.closeDB();
		assertEquals(2, logs.size());
		assertEquals("RCMD starting..", ((Map) logs.get(0)).get("msg"));
		assertTrue(((String) ((Map) logs.get(1)).get("msg")).contains("sum 3"));
	}

	@Test(timeout = 20000)
	public void consoleScriptErrorAfterManyMessagesFailsTask() {
		// A 100000-character message floods the console ahead of the error; the error must still
		// fail the task, and the 20-second timeout fails the test if the run blocks on the flood.
		StackFrame f = frame("rscript", "message(strrep('w', 100000))\nstop('bad input')");
		assertTrue(run(new com.fe.scheduler.group.RConsoleScript("R console", "rconsole"), f).endsWith(" failed"));
		assertTrue(f.getTasklog(), f.getTasklog().contains("Error: bad input"));
	}

	@Test
	public void nullScriptFailsEachEngine() {
		ScheduledTask[] tasks = { new com.fe.scheduler.group.RConsoleScript("R console", "rconsole"), new RServUnixTask(),
				new RServeLowPriorityTask(), new RScriptScheduledTask4Bloomberg() };
		for (int i = 0; i < tasks.length; i++) {
			// Every engine gets a frame without the rscript key and must refuse it with the same
			// message.
			assertEquals("Task Failed because no R script found or empty", run(tasks[i], frame("rscript", null)));
		}
	}

	@Test
	public void rserveAnswersValueThenReportsTryError() {
		StackFrame f = frame("rscript", "x <- 21\nx * 2");
		assertNull(run(new RServUnixTask(), f));
		// A run that only yields a value leaves the task log null.
		assertNull(f.getTasklog());
		f = frame("rscript", "try(log('a'), silent = TRUE)");
		// try with silent = TRUE returns an error object instead of stopping, yet the task is
		// expected to fail with it; the exception message carries an "Error:" prefix that the task
		// log lacks.
		String error = run(new RServeLowPriorityTask(), f);
		assertTrue(error, error.startsWith("Error:Error in R Script: Error in log(\"a\")"));
		assertEquals(error.substring("Error:".length()), f.getTasklog());
	}

	@Test
	public void engineErrorReachesScriptThenNextRunIsClean() {
		StackFrame f = frame("rscript", "x <- 1\nstop('bad input ', x)");
		// An R stop must surface both in the exception and as the frame's rscript error.
		String error = run(new RScriptScheduledTask4Reuters(), f);
		assertTrue(error, error.startsWith("Error in R Script: ") && error.contains("bad input 1"));
		assertTrue(f.getRscript().getError().contains("bad input 1"));
		// A fresh frame on another REngine task must see .enginetype and .scheduler_id set, the id
		// as the string '4711', and must end with no error left over from the previous run.
		f = frame("rscript", "if (.enginetype != 'REngine' || .scheduler_id != '4711') stop('no context')");
		assertNull(run(new com.fe.scheduler.group.RScript4VeryLow(), f));
		assertNull(f.getRscript().getError());
	}

	@Test
	public void rhinoReadsItsContextAndSetsTaskLog() {
		// The script sees its own frame as stackframe and calls into Java through Packages;
		// isExecutingOrQueued must be true while the script runs and false once execute has
		// returned.
		StackFrame f = frame("rhinoscript", "stackframe.setTasklog('id ' + stackframe.getData().get('id')"
				+ " + ' queued ' + Packages.com.fe.scheduler.ScheduledTaskQueue.isExecutingOrQueued())");
		assertNull(run(new com.fe.scheduler.group.RhinoJavaScriptTaskTest(), f));
		assertEquals("id 4711 queued true", f.getTasklog());
		assertFalse(ScheduledTaskQueue.isExecutingOrQueued());
		ScheduledTask task = new RhinoJavaScriptTask();
		// listFormFields is called twice, so the second call must not add the field again.
		task.listFormFields();
		assertEquals(1, task.listFormFields().size());
	}

	@Test
	public void timeoutJobReadsItsJobDataUnderQuartz() throws Exception {
		// The timeout job's output is checked on stdout, so System.out is swapped for a buffer.
		// The poll waits up to 50 times 100 ms for trigger_id to appear, and finally restores
		// stdout and shuts Quartz down even when an assertion or the schedule fails.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Scheduler quartz = new StdSchedulerFactory().getScheduler();
		JobDetail job = new JobDetail("timeout", "test", ScheduledTaskTimeout.class);
		job.getJobDataMap().put("scheduler_id", 42);
		job.getJobDataMap().put("trigger_time", 1234L);
		System.setOut(new PrintStream(out, true));
		try {
			quartz.scheduleJob(job, new SimpleTrigger("timeout", "test", new Date()));
			quartz.start();
			for (int i = 0; i < 50 && !out.toString().contains("trigger_id"); i++) Thread.sleep(100);
		} finally {
			quartz.shutdown(true);
			System.setOut(old);
		}
		// The job data key trigger_time is expected to be printed as trigger_id.
		assertTrue(out.toString(), out.toString().contains("scheduler_id:42") && out.toString().contains("trigger_id:1234"));
	}
}
