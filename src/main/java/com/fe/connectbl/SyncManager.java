/*
 * Runs as a thread that reads the commodity mapping file, fetches each item's contracts for the
 * last ndays days through ConnectBloomberg, and writes them to that item's field table. All items
 * share one connection and one set of tables. After every item succeeds, it records the sync date
 * unless setUpdatesyncdate(false) was called. Any failure is logged rather than thrown and leaves
 * the remaining items unsynced.
 */
package com.fe.connectbl;

import com.fe.client.ClientErrorMgmt;
import com.fe.client.MigrationMgmt;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalData;
import com.fe.xml.XMLCommodity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Syncs the items of a Bloomberg mapping file into a database, in its own thread: the last ndays
 * of each item's contracts come from Bloomberg and go to its field table (a value of the same date
 * and contract is updated, else added); then the sync time is recorded, unless told not to.
 */
public class SyncManager extends Thread {
	private Logger log = Logger.getLogger(SyncManager.class);
	private int ndays;
	private MigrationMgmt mgmt;
	private String mappingLoc;
	private String db;
	private boolean updatesyncdate = true;

	public SyncManager(int ndays, MigrationMgmt mgmt, String mappingLoc, String db) {
		this.ndays = ndays;
		this.mgmt = mgmt;
		this.mappingLoc = mappingLoc;
		this.db = db;
	}

	/** Syncs the mapping file of that name in the folder of the mapping instead. */
	public void setFilename(String filename) {
		// Keeps the folder of the current mappingLoc; when that has no parent folder, the result
		// is the bare filename. Call this before start, since run reads mappingLoc.
		mappingLoc = new File(new File(mappingLoc).getParent(), filename).getPath();
	}

	public void setUpdatesyncdate(boolean updatesyncdate) {
		this.updatesyncdate = updatesyncdate;
	}

	public void run() {
		UtilDB utilDB = new SuperDB().getUtilDB(db);
		try {
			utilDB.connectDB(db);
			Calendar c = Calendar.getInstance();
			// An ndays of 7 makes the range run from seven days before now to today, both written
			// as yyyyMMdd.
			c.add(Calendar.DATE, -ndays);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			// Passed to every fieldTable call, so all items of this run share it.
			Set tables = new HashSet();
			Iterator it = XMLCommodity.getCommodityMapping(new File(mappingLoc)).iterator();
			while (it.hasNext()) {
				XMLCommodity comm = (XMLCommodity) it.next();
				ConnectBloomberg bl = new ConnectBloomberg(comm.getContractsAsList(), formatter.format(c.getTime()),
						formatter.format(new Date()), comm.getField(), comm.getSector(), mgmt);
				HistoricalData.fieldTable(utilDB, tables, comm.getName(), comm.getField()).updateRecords(utilDB.connection(), bl.getData());
			}
			if (updatesyncdate)
				utilDB.addSyncDate(utilDB.connection(), new Date());
			log.info("synchronized " + mappingLoc + " into " + db + ", last " + ndays + " days");
		} catch (Exception x) {
			ClientErrorMgmt.reportError(x, "mapping:" + mappingLoc + ",db:" + db + ",lastndays:" + ndays);
		} finally {
			// Runs even when connectDB failed, so errors while closing are only logged.
			try {
				utilDB.closeDB();
			} catch (Exception x) {
				log.error("closing " + db, x);
			}
		}
	}
}
