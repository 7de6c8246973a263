/*
 * Abstract storage contract for a BB synchronisation feature. It covers listing queries and field
 * mappings, recording triggered dates, logs and a daily counter, syncing contract and security
 * reference data, saving and deleting schedules, and noting when a peer host starts or stops. Only
 * signatures are declared here, and each subclass supplies the SQL.
 */
package com.fe.db;

import com.fe.data.BBSyncTrigger;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public abstract class BBSyncDB extends SuperDB {
	
	public abstract Vector listAll() throws Exception;
	public abstract ArrayList fieldMapping4BBSync(int id) throws Exception;
	public abstract Map getDownloadQuery(long id) throws Exception;
	public abstract Vector getFieldMapping() throws Exception;
	/**
	 * Takes both a last-modified time and a last-triggered time for one id, so an implementation
	 * can store the two together in one call.
	 */
	public abstract void updateTriggeredDate(int id,Timestamp lastModifiedDate,Timestamp lastTriggeredDate) throws Exception;
	public abstract void deleteFieldMapping(int id) throws Exception;
	public abstract void addFieldMapping(String fieldname,String bb_fieldname) throws Exception;
	public abstract void updateContractLogs(Vector<String> stringfuturechain, String status, Timestamp successmessage, Map<String, String> updatedContractDetails, Collection synLogs)throws Exception;
	public abstract void updateSecuritiesLogs(Vector<String> stringSecurityName, String status, Timestamp updationDate, Collection synLogs) throws Exception;
	public abstract void updateBloomberDailyCounter(String key, int value) throws Exception ;
	public abstract Vector<Map> listAllForTicker(String instrumentType) throws Exception;	
	public abstract Vector<String> getStaticBBFields() throws Exception;
	public abstract Vector<String> getContractNames2RefSync(boolean isGen) throws Exception;
	public abstract Map<String, String> getSecurityNames2RefSync(boolean isGen) throws Exception;
	public abstract Map<String, String> getSecurityName2RefSync(String ticker) throws Exception;
	public abstract void updateContractReference(String contractName, Map<String, String> referenceData) throws Exception;
	public abstract void updateSecurityReference(String ticker, String instrumentType, Map<String, String> referenceData) throws Exception;
	public abstract Vector<Map> listAllForTickerFromScheduler(String instrumentType) throws Exception;
	public abstract void addSyncLogs(int queryId, Timestamp source, Timestamp date, String key,String status, String message) throws Exception;
	public abstract Vector getSyncLogs(int queryId) throws Exception;
	public abstract void removeScheduleTicker(int queryId, String ticker) throws Exception;
	/**
	 * Date here is the imported java.sql.Date, used for the schedule's start and end; each
	 * implementation defines what the returned int means.
	 */
	public abstract int saveSchedule( int queryId, String database, String table, String scrips,
			Date startDate, Date endDate, int interval, Vector fields, String condition, BBSyncTrigger trigger, String primaryKey, String scheduleName) throws Exception;
	public abstract void deleteQuery(int queryId) throws Exception;
	
	/**
	 * Uses the fully qualified java.util.Date because the simple name Date already refers to the
	 * imported java.sql.Date.
	 */
	public abstract void peerStarted( String peerHostName, long peerPort, java.util.Date peerStartTime) throws Exception;
	public abstract void peerStopped( String peerHostName, long peerPort, java.util.Date peerStopTime) throws Exception;

}
