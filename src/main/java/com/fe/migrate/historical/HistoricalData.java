/*
 * startProcess opens the category's database once and passes each file of the folder to a reader,
 * with this object as sheet and row listener, then closes the database in a finally. excecute
 * picks the sheet's field table, which the rows that follow then write to. dupCheck chooses update
 * or add for every row of the run. fieldTable is static and is also used by CurrentData.
 */
package com.fe.migrate.historical;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.xls.XLSStrategyHistoricalReader;
import com.fe.xls.listener.HistoricalRowListener;
import com.fe.xls.listener.HistoricalStrategySheetListener;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Imports the historical workbooks of one category from its source folder into its database.
 * A category names its config keys: db_<category> (database) and folder_<category>_historical.
 * Each sheet is one field of one commodity and goes to the field table <commodity>_<field>.
 */
public class HistoricalData implements HistoricalStrategySheetListener, HistoricalRowListener {
	private Logger log = Logger.getLogger(HistoricalData.class);
	protected MigrationMgmt mgmt;
	private String category;
	/**
	 * Set by startProcess and applied to all files of that run.
	 */
	private boolean dupCheck;
	private SuperDB db = new SuperDB();
	/**
	 * Names of the field tables this object has created; the set is never cleared, so a second run
	 * skips creating them.
	 */
	private Set tables = new HashSet();
	private String fileName;
	/**
	 * The field table of the sheet that excecute last accepted; it is null until then.
	 */
	private ContractDB table;

	protected HistoricalData(MigrationMgmt mgmt, String category) {
		this.mgmt = mgmt;
		this.category = category;
	}

	/** The files of the folder, or null when the folder does not exist. */
	public static File[] getFiles(String folder) {
		// listFiles also returns null when the path is not a directory, and File::isFile drops
		// subfolders.
		return folder == null ? null : new File(folder).listFiles(File::isFile);
	}

	public String getDB() {
		return Config.getString("db_" + category);
	}

	public String getFolder() {
		return Config.getString("folder_" + category + "_historical");
	}

	public File[] getFiles() {
		File[] files = getFiles(getFolder());
		return files == null ? new File[0] : files;
	}

	/**
	 * Reads every file of the folder. With the duplicate check a row of the same date and
	 * contract is updated, else every row is added.
	 */
	public void startProcess(boolean dupCheck) throws Exception {
		this.dupCheck = dupCheck;
		db.connectDB(getDB());
		try {
			File[] files = getFiles();
			for (int i = 0; i < files.length; i++)
				new XLSStrategyHistoricalReader(files[i]).processFile(this, this);
		} finally {
			db.closeDB();
		}
	}

	/**
	 * The field table <commodity>_<field> in lower case, created with its asset_master row on
	 * its first use in this import.
	 */
	public static ContractDB fieldTable(SuperDB db, Set tables, String commodity, String field) throws Exception {
		// Example: commodity CL and field Close give cl_close.
		String name = (commodity + "_" + field).toLowerCase();
		ContractDB table = new SuperDB().getContractDB(name, db.getDb());
		// Set.add is true only the first time a name is seen, so createTable and the master row
		// run once per table for a given set.
		if (tables.add(name)) {
			table.createTable(db.connection());
			// The master row gets the commodity in lower case but the field as it was given.
			table.updateMasterTable(db.connection(), commodity.toLowerCase(), field);
		}
		return table;
	}

	public void sheetsBegin(String fileName, String[] sheetNames) throws Exception {
		this.fileName = fileName;
	}

	/** A sheet whose row 0 names more than one commodity is left out. */
	public boolean excecute(String commodity, String sheetName, Vector titles, int sheetIndex) throws Exception {
		if (commodity == null) {
			log.warn(fileName + ": sheet " + sheetName + " skipped, no single commodity in row 0");
			return false;
		}
		mgmt.setMessageClientServe("Processing " + fileName + ": " + sheetName);
		// The field is the sheet's name, so a sheet named Close for CL fills cl_close.
		table = fieldTable(db, tables, commodity, sheetName);
		return true;
	}

	/** The first row without a date ends the sheet. */
	public boolean excecuteContinue(String sheetName, Date date, Vector contracts, int row) throws Exception {
		if (date == null)
			return false;
		// One call writes all the contracts for the row's date.
		if (dupCheck)
			table.updateRecords(db.connection(), contracts);
		else
			table.addRecords(db.connection(), contracts);
		return true;
	}

	public void sheetsEnd() throws Exception {
	}
}
