/*
 * Declares the utility queries over a commodity database as abstract methods on SuperDB. Each runs
 * on a Connection that the caller passes in and keeps ownership of. They cover sync-date
 * bookkeeping; listings of commodities, fields, field tables and contract titles; removal of a
 * field table; per-date strategy data; and saved charts addressed by an int id.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public abstract class UtilDB extends SuperDB {

	public abstract Date lastSyncDate(Connection conn, Date date) throws Exception;
	public abstract int lastSyncDays(Connection conn, Date date) throws Exception;
	/**
	 * SyncManager calls this once per fully successful run, passing the time of that run and the
	 * connection it got from connection() after connectDB.
	 */
	public abstract void addSyncDate(Connection conn, Date date) throws Exception;
	public abstract List listAllTables4Commodities(Connection conn, String field, Vector commodities) throws Exception;
	public abstract List listAllTables4Commodities2(Connection conn, String field, Vector commodities) throws Exception;
	public abstract List listAllTables4Fields(Connection conn, String fields, String commodities) throws Exception;
	public abstract List listFieldTables4Admin(Connection conn, String commodity) throws Exception;
	public abstract List listFieldTables(Connection conn, String commodity) throws Exception;
	public abstract List listAllContractTitles2LCase(Connection conn, String tables) throws Exception;
	public abstract Map listAllContractTitles(Connection conn, String tables) throws Exception;
	public abstract Map listAllContractTitles2(Connection conn, String tables) throws Exception;
	public abstract List listCommodities(Connection conn) throws Exception;
	public abstract List listCommoditiesFirstLetters(Connection conn) throws Exception;
	public abstract List listCommoditiesWithFilter(Connection conn, String filter) throws Exception;
	public abstract List listAllUniqueFields(Connection conn) throws Exception;
	public abstract List uniqueFields(Connection conn) throws Exception;
	public abstract String getFieldOriginal(Connection conn, String fieldTable) throws Exception;
	public abstract boolean removeFieldTable(Connection conn, String fieldTable) throws Exception;
	public abstract TreeMap dailyStrategyData(Connection conn, String date, String contractName, String fields) throws Exception;
	/**
	 * Saved charts are stored from a Map and are read back or deleted by their int id.
	 */
	public abstract void savedChart(Connection conn, Map chart) throws Exception;
	public abstract Map listSavedChart(Connection conn) throws Exception;
	public abstract Map getSavedChartItem(Connection conn, int id) throws Exception;
	public abstract void deleteSavedChart(Connection conn, int id) throws Exception;
}
