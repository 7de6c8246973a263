/*
 * Adds securities operations to MigrationMgmt: importing historical and current files, listing
 * importable files and field tables, and building SQL for spreadsheet macros. It also reports the
 * last sync, starts sync runs and searches the securities Lucene index. Database work targets the
 * historical securities database named by HistoricalSecuritiesData built on this instance. It
 * opens a UtilDB there, and a finally block closes it. Imports and syncs are handed to the data
 * classes or a SyncManager after basic checks, and each of these receives this object.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.connectbl.SyncManager;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.MyIndexer;
import com.fe.lucene.SearchSession;
import com.fe.migrate.current.CurrentSecuritiesData;
import com.fe.migrate.historical.HistoricalSecuritiesData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SecuritiesMgmt extends MigrationMgmt {
	private Logger log = Logger.getLogger(SecuritiesMgmt.class);
	
	/**
	 * Get all unique fields from securities history table
	 * @return Map
	 * @throws Exception
	 */
	public Map getUniqueSecuriteisFields() throws Exception {
		 try {	
		        SuperDB sDB = new SuperDB();                
				// getUtilDB picks the helper for the named database, and connectDB then opens it;
				// both take the name from separate HistoricalSecuritiesData instances.
				UtilDB utilDB = sDB.getUtilDB(new HistoricalSecuritiesData(this).getDB());
				utilDB.connectDB(new HistoricalSecuritiesData(this).getDB());
				List list;
				try {
					list = utilDB.listAllUniqueFields(utilDB.connection());
				} finally {
					utilDB.closeDB();
				}
				
				// Result: data holds the unique field list and db names the database it came from.
				TreeMap m = new TreeMap();				
				m.put("data",list);
				m.put("db",new HistoricalSecuritiesData(this).getDB());
				
				
				return m;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
	}
	
	
	
	/**
	 * Get list history and current securities files that can be imported
	 * @return Map
	 * @throws Exception
	 */
	public Map getSecuritiesFiles() throws Exception {
		try {
			TreeMap m = new TreeMap();			
			// history and current hold the listings of the two import folders, built by the
			// inherited getHistoricalFiles and getCurrentFiles.
			m.put("history", getHistoricalFiles(new HistoricalSecuritiesData(this).getFolder()));
			m.put("current", getCurrentFiles(new CurrentSecuritiesData(this).getFolder()));
			return m;		
		
		} catch (Exception e){
			// Unlike most methods here, the exception is rethrown without being reported.
			throw e;
		}
	}
	
		
	public Map lastSyncDetails() throws Exception {
		TreeMap m = new TreeMap();
		
		// hh with aaa gives a 12-hour clock with an AM/PM marker, e.g. 02:30 PM.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
		SuperDB sDB = new SuperDB();                
		UtilDB utilDB = sDB.getUtilDB(new HistoricalSecuritiesData(this).getDB());
		utilDB.connectDB(new HistoricalSecuritiesData(this).getDB());
		try {
			// Both lookups get the current time; lastdate is left out when null, while days is
			// always set.
			Date lastdate = utilDB.lastSyncDate(utilDB.connection(), new Date());
			if (lastdate!=null)
				m.put("lastdate", df.format(lastdate));
			
			m.put("days",utilDB.lastSyncDays(utilDB.connection(), new Date()));
		} finally {
			utilDB.closeDB();
		}
		// mappingloc is the configured mapping file path; mappingfolder is its parent, the only
		// folder synchronizeXML accepts XML files from.
		m.put("mappingloc", Config.getString("xls_sec_bloomberg_mapping"));
		m.put("mappingfolder", (new File(Config.getString("xls_sec_bloomberg_mapping"))).getParent());
		
		return m;
	}
	
	
	
	/**
	 * Imports historical Securities data from Location specified into Securities Database 
	 * @param ignoreDupCheck
	 * @return
	 * @throws Exception
	 */
	public boolean importSecuritiesHistoryData(boolean ignoreDupCheck) throws Exception {
		log.debug("importSecuritiesHistoryData() called");
		
		// The flag is inverted: ignoreDupCheck=true calls startProcess(false), so no duplicate
		// validation runs.
		boolean validate = !ignoreDupCheck;
		HistoricalSecuritiesData histSecData = new HistoricalSecuritiesData(this);

		try {			
			int fileCount = histSecData.getFiles().length;

			// An empty source folder fails before the status message is set; the handler reports
			// it with the flag and rethrows.
			if (fileCount <=0) {
				throw new Exception("Importing historical data failed. No source files found!");
			}
			setMessageClientServe("Processing...");
			histSecData.startProcess(validate);
			
			return true;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "ignoreDupCheck:"+ignoreDupCheck);
			throw e;
		}
	}
	
	/**
	 * Imports current Securities data from location specified into Securities Database
	 * @return
	 * @throws Exception
	 */
	public boolean importSecuritiesCurrentData() throws Exception {

		CurrentSecuritiesData currSecData = new CurrentSecuritiesData(this);
		try {
			int fileCount = currSecData.getFiles().length;
			// An empty current-data folder fails before startProcess; the error is reported with
			// an empty context string.
			if (fileCount <=0) {
				throw new Exception("Importing Current data failed. No source files found!");
			}		
			
			currSecData.startProcess();
			
			return true;			
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "");
			throw e;
		}
	}
	
	/**
	 * Generates query for Excel Macros
	 * @param table
	 * @param datefilter
	 * @param isdistict
	 * @return Query String
	 * @throws Exception
	 */
	public String generateSecuritiesSQLXLQuery(String table, String datefilter, String tickers, 
			boolean isdistict, 
			Vector commodities, String commString) throws Exception {
		// isdistict picks the inherited generator: generateSQLXLQuery2 takes the commodity
		// filters, while generateSQLXLQuery1 ignores them.
		if (isdistict) {
			return this.generateSQLXLQuery2(new HistoricalSecuritiesData(this).getDB(), table, datefilter, tickers, 
					commodities, commString);
		} else
			return this.generateSQLXLQuery1(new HistoricalSecuritiesData(this).getDB(), table, datefilter, tickers);

	}
	
	/**
	 * Generates Securities Contracts
	 * @param table
	 * @param allCommoditiesSelected
	 * @return
	 * @throws Exception
	 */
	public String generateSecuritiesContracts(String table,
			boolean allCommoditiesSelected, String dateQuery,
			Vector commodities, String commString) throws Exception {
		try {
		// Only the all-commodities path passes dateQuery and the commodity filters;
		// generateContracts gets just the database and table.
		if (allCommoditiesSelected) {
			return this.generateAllContracts(new HistoricalSecuritiesData(this).getDB(), table, dateQuery,
					commodities, commString);
		} else
			return this.generateContracts(new HistoricalSecuritiesData(this).getDB(), table);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "fieldtable:"+table+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);
			throw e;
		}
	}
	
	/**
	 * Removes field table
	 * @param table
	 * @param tab
	 * @return
	 * @throws Exception
	 */
	@Override
	public List removeFieldTable(String table, String tab) throws Exception {
		// The admin check runs before any connection opens.
		if (!isAdminLoggedIn())
			throw new Exception("You're not authorized to use this functionalities");
		SuperDB sDB = new SuperDB();                
		UtilDB utilDB = sDB.getUtilDB(new HistoricalSecuritiesData(this).getDB());
		utilDB.connectDB(new HistoricalSecuritiesData(this).getDB());
		List list = null;
		try {
			// Only a successful removal rereads the admin field table list for tab; a false result
			// throws after the finally closes the connection.
			if (utilDB.removeFieldTable(utilDB.connection(),table))
				list = utilDB.listFieldTables4Admin(utilDB.connection(),tab);
			else
				throw new Exception("Couldn't delete the field");
		} finally {
			utilDB.closeDB();
		}
		
		return list;
	}
	
	
	
	/**
	 * Returns all Columns of Security Tables
	 * @param mtable
	 * @return List
	 * @throws Exception
	 */
	@Override
	public List getFields4Admin(String mtable) throws Exception {
		try {
	        SuperDB sDB = new SuperDB();                
			UtilDB utilDB = sDB.getUtilDB(new HistoricalSecuritiesData(this).getDB());
			utilDB.connectDB(new HistoricalSecuritiesData(this).getDB());
			List drs;
			try {
				drs = utilDB.listFieldTables4Admin(utilDB.connection(),mtable);
			} finally {
				utilDB.closeDB();
			}
			
			return drs;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "mtable"+mtable);
			throw e;
		}
	}
	
	@Override
	public boolean synchronize(int lastndays) throws Exception {
		 try {				
			 	// A full sync: SyncManager gets the day window, this object, the mapping file and
			 	// the target database, and true is returned once start() returns.
			 	String filemapping = Config.getString("xls_sec_bloomberg_mapping");
				String db = new HistoricalSecuritiesData(this).getDB();
				SyncManager sync = new SyncManager(lastndays,this,filemapping,db);
				
				sync.start();
								
			 	return true;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, " lastndays:"+lastndays);
		 				throw e;
		 }	
	}


	@Override
	public boolean synchronizeXML(int lastndays, String filename) throws Exception {
		 try {				
			 	String filemapping = Config.getString("xls_sec_bloomberg_mapping");
				
				// The XML file is looked up in the mapping file's folder; filename is appended to
				// it, e.g. folder a/b and file feed.xml give a/b/feed.xml.
				String filepath = (new File(filemapping)).getParent();
				File folder = new File(String.valueOf(filepath));
				filepath = filepath+File.separator+filename;
				
				File xmlf = new File(filepath);
				// The canonical check rejects names such as ../x.xml that resolve outside the
				// folder; the existence check comes second.
				if (!isInsideFolder(folder, xmlf))
					throw new Exception("Invalid XML file name");
				if (!xmlf.exists())
					throw new Exception("XML file does not exist");
					
				
				String db = new HistoricalSecuritiesData(this).getDB();
				SyncManager sync = new SyncManager(lastndays,this,filemapping,db);
				// Unlike synchronize, this run is given the file name and has updatesyncdate
				// turned off.
				sync.setFilename(filename);
				sync.setUpdatesyncdate(false);
				
				
				sync.start();
								
			 	return true;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, " lastndays:"+lastndays+" filename:"+filename);
		 				throw e;
		 }	
	}
	
	/**
	 * Compares canonical paths with a trailing separator on the base, so a sibling such as
	 * base-other is not counted as inside base. The folder itself is never counted as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	public Vector securitiesSearch(String query) throws Exception {
		MyIndexer myindex = new MyIndexer(LuceneCrawler.INDEX_TABLE_SECURITY);
		SearchSession ss = new SearchSession(myindex);
		// Searches the securities index through SearchSession.results(query, 0) and returns its
		// vector as is.
		Vector v = ss.results(query, 0);
		return v;
	}
		
}
