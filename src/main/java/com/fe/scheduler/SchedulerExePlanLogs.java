/*
 * Writes one row per log call for a fixed scheduler id and trigger time. Each call connects to the
 * database named by db_scheduler_name, adds the message stamped with the current date, and closes
 * the connection even when the insert throws.
 */
package com.fe.scheduler;

import com.fe.Config;
import com.fe.db.SchedulerDB;
import com.fe.db.SuperDB;

import java.util.Date;

/** The execution-plan log of one run (scheduler id, trigger time) in the scheduler database. */
public class SchedulerExePlanLogs {
	private int schedulerId;
	private long triggerTime;

	public SchedulerExePlanLogs(int schedulerId, long triggerTime) {
		this.schedulerId = schedulerId;
		this.triggerTime = triggerTime;
	}

	public void log(String message) throws Exception {
		SchedulerDB sdb = SuperDB.getSchedulerDB();
		try {
			sdb.connectDB(Config.getString("db_scheduler_name"));
			sdb.addSchedulerExeLogs(schedulerId, triggerTime, new Date(), message, 0);
		} finally {
			sdb.closeDB();
		}
	}
}
