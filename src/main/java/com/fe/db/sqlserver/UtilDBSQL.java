package com.fe.db.sqlserver;

import com.fe.db.UtilDB;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class UtilDBSQL extends UtilDB {

	public Date lastSyncDate(Connection conn, Date date) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public int lastSyncDays(Connection conn, Date date) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listAllTables4Commodities(Connection conn, String field, Vector commodities) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listAllTables4Commodities2(Connection conn, String field, Vector commodities) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listAllTables4Fields(Connection conn, String field, String commodity) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listFieldTables4Admin(Connection conn, String field) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listFieldTables(Connection conn, String commodity) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listAllContractTitles2LCase(Connection conn, String fieldTable) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public Map listAllContractTitles(Connection conn, String field) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public Map listAllContractTitles2(Connection conn, String field) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listCommodities(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listCommoditiesFirstLetters(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listCommoditiesWithFilter(Connection conn, String filter) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List listAllUniqueFields(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List uniqueFields(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public String getFieldOriginal(Connection conn, String fieldTable) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public boolean removeFieldTable(Connection conn, String fieldTable) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public TreeMap dailyStrategyData(Connection conn, String date, String contractName, String fields) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void savedChart(Connection conn, Map chart) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public Map listSavedChart(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public Map getSavedChartItem(Connection conn, int id) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void deleteSavedChart(Connection conn, int id) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

}
