/*
 * startProcess opens the category's database once and gives each file of the folder to a reader,
 * with this object as both sheet listener and row listener. It closes the database even when a
 * file fails. The reader's callbacks record the file name, accept or skip each sheet, and send
 * each field row's per-commodity records through HistoricalData.fieldTable.
 */
package com.fe.migrate.current;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.db.SuperDB;
import com.fe.migrate.historical.HistoricalData;
import com.fe.xls.current.XLSCurrentStrategyReader;
import com.fe.xls.listener.CurrentSheetListener;
import com.fe.xls.listener.CurrentStrategyRowListener;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Imports the current workbooks of one category from its source folder into its database.
 * A category names its config keys: db_<category> (database) and folder_<category>_current.
 * Each row of a sheet is one field; its value for a commodity's contract on the sheet's date goes
 * to the field table <commodity>_<field>, replacing a value of the same date and contract.
 */
public class CurrentData implements CurrentSheetListener, CurrentStrategyRowListener {
	protected MigrationMgmt mgmt;
	private String category;
	private SuperDB db = new SuperDB();
	/**
	 * Names of the field tables already created during this object's lifetime, so each table is
	 * created only once.
	 */
	private Set tables = new HashSet();
	/**
	 * Set by sheetsBegin and used in the progress messages.
	 */
	private String fileName;

	/**
	 * Protected, so that the subclasses fix the category.
	 */
	protected CurrentData(MigrationMgmt mgmt, String category) {
		this.mgmt = mgmt;
		this.category = category;
	}

	/** The files of the folder, or null when the folder does not exist. */
	public static File[] getFiles(String folder) {
		return HistoricalData.getFiles(folder);
	}

	public String getDB() {
		return Config.getString("db_" + category);
	}

	public String getFolder() {
		return Config.getString("folder_" + category + "_current");
	}

	public File[] getFiles() {
		File[] files = getFiles(getFolder());
		// A missing folder gives no files, so startProcess does nothing but open and close the
		// database.
		return files == null ? new File[0] : files;
	}

	public void startProcess() throws Exception {
		db.connectDB(getDB());
		try {
			File[] files = getFiles();
			for (int i = 0; i < files.length; i++)
				new XLSCurrentStrategyReader(files[i]).processFile(this, this);
		} finally {
			db.closeDB();
		}
	}

	public void sheetsBegin(String fileName, String[] sheetNames) throws Exception {
		this.fileName = fileName;
	}

	/** A sheet without a date in A1 is left out. */
	public boolean excecute(Date date, String sheetName, Vector titles, int sheetIndex) throws Exception {
		mgmt.setMessageClientServe("Processing " + fileName + ": " + sheetName);
		return date != null;
	}

	/** The first row without a field name ends the sheet. */
	public boolean excecuteContinue(String sheetName, String field, TreeMap contracts, int row) throws Exception {
		if (field == null || field.trim().equals(""))
			return false;
		Iterator it = contracts.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Example: field Close with {CL: r1, NG: r2} updates cl_close with [r1] and ng_close
			// with [r2].
			Vector records = new Vector();
			records.add(entry.getValue());
			// Each map entry is one commodity and its record, wrapped alone in a Vector because
			// updateRecords takes a list.
			HistoricalData.fieldTable(db, tables, (String) entry.getKey(), field).updateRecords(db.connection(), records);
		}
		return true;
	}

	public void sheetsEnd() throws Exception {
	}
}
