/*
 * Implements BBSyncDB with a single database operation, removeScheduleTicker, which deletes one
 * ticker's row from bbsync_query_ticker. Every other method throws UnsupportedOperationException
 * as soon as it is called and touches nothing.
 */
package com.fe.db.sqlserver;

import com.fe.data.BBSyncTrigger;
import com.fe.db.BBSyncDB;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class BBSyncDBSQL extends BBSyncDB {

	public Vector listAll() throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList fieldMapping4BBSync(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getDownloadQuery(long id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getFieldMapping() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateTriggeredDate(int id,Timestamp lastModifiedDate,Timestamp lastTriggeredDate) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deleteFieldMapping(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addFieldMapping(String fieldname,String bb_fieldname) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateContractLogs(Vector<String> stringfuturechain, String status, Timestamp successmessage, Map<String, String> updatedContractDetails, Collection synLogs) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateSecuritiesLogs(Vector<String> stringSecurityName, String status, Timestamp updationDate, Collection synLogs) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateBloomberDailyCounter(String key, int value) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector<Map> listAllForTicker(String instrumentType) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector<String> getStaticBBFields() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector<String> getContractNames2RefSync(boolean isGen) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, String> getSecurityNames2RefSync(boolean isGen) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, String> getSecurityName2RefSync(String ticker) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateContractReference(String contractName, Map<String, String> referenceData) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateSecurityReference(String ticker, String instrumentType, Map<String, String> referenceData) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector<Map> listAllForTickerFromScheduler(String instrumentType) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addSyncLogs(int queryId, Timestamp source, Timestamp date, String key,String status, String message) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getSyncLogs(int queryId) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Takes the ticker out of the schedule (query) queryId.
	 */
	public void removeScheduleTicker(int queryId, String ticker) throws Exception {
		// Runs on this object's connection(); in the classes shown, connection() is used only
		// after connectDB, so open the database first. Both query_id and ticker must match, so the
		// same ticker stays in other schedules. A pair that is not present deletes nothing and
		// raises no error.
		PreparedStatement stmt = connection().prepareStatement("DELETE FROM bbsync_query_ticker WHERE query_id=? AND ticker=?");
		stmt.setInt(1, queryId);
		stmt.setString(2, ticker);
		stmt.executeUpdate();
		stmt.close();
	}

	public int saveSchedule( int queryId, String database, String table, String scrips, Date startDate, Date endDate, int interval, Vector fields, String condition, BBSyncTrigger trigger, String primaryKey, String scheduleName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deleteQuery(int queryId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void peerStarted( String peerHostName, long peerPort, java.util.Date peerStartTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void peerStopped( String peerHostName, long peerPort, java.util.Date peerStopTime) throws Exception {
		throw new UnsupportedOperationException();
	}

}
