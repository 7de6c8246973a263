/*
 * Reads and writes the catalogue of field tables in asset_master, saved charts in saved_chart, and
 * sync dates in last_sync_date. All access goes through a QueryRunner on a Connection that the
 * caller passes in and keeps owning. Field tables are named commodity + "_" + field and are
 * checked against asset_master.commodity_field, so the table lookups rely on that naming. Comma or
 * quoted lists from callers go through split and unquote, and marks then makes one placeholder per
 * value so each value is sent as a parameter. dailyStrategyData combines these steps: it selects
 * field tables from the catalogue and then queries each one for a single day.
 */
package com.fe.db.sqlserver;

import com.fe.ValueObject;
import com.fe.db.UtilDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * Catalogue, saved charts and sync dates of a data database. asset_master holds one row per field
 * table: commodity, commodity_field (the table, "commodity_field") and commodity_fieldoriginal.
 * The SQL here is common to SQL Server and MySQL.
 */
public class UtilDBSQL extends UtilDB {

	/**
	 * This order fixes both the INSERT column list and the order in which savedChart reads values
	 * from the chart map.
	 */
	private static final String[] CHART_COLUMNS = { "chartname", "datestring", "source1", "security1", "field1",
			"commodity1", "source2", "security2", "field2", "commodity2" };

	/**
	 * The runner has no DataSource, so every call passes a connection. DbUtils leaves a passed-in
	 * connection open, and closing it is up to the caller.
	 */
	protected QueryRunner run = new QueryRunner();

	/**
	 * The latest sync at or before date; ScalarHandler gives the first column of the first row,
	 * which is null when no sync qualifies.
	 */
	public Date lastSyncDate(Connection conn, Date date) throws Exception {
		return (Date) run.query(conn, "SELECT MAX(syncdate) FROM last_sync_date WHERE syncdate <= ?",
				new ScalarHandler<Object>(), new java.sql.Timestamp(date.getTime()));
	}

	/** Whole days from the last sync up to the date; 0 before any sync. */
	public int lastSyncDays(Connection conn, Date date) throws Exception {
		Date last = lastSyncDate(conn, date);
		// A fixed 86,400,000 ms per day with truncation: a last sync 36 hours back gives
		// 129,600,000 / 86,400,000 = 1.
		return last == null ? 0 : (int) ((date.getTime() - last.getTime()) / (24L * 60 * 60 * 1000));
	}

	public void addSyncDate(Connection conn, Date date) throws Exception {
		run.update(conn, "INSERT INTO last_sync_date (syncdate) VALUES (?)", new java.sql.Timestamp(date.getTime()));
	}

	/** The tables of the field of the given field table (or field) for each of the commodities. */
	public List listAllTables4Commodities(Connection conn, String field, Vector commodities) throws Exception {
		// If asset_master lists field as a table, its commodity prefix is removed. For example,
		// "gold_price" under commodity "gold" gives "price", and commodities [silver, oil] then
		// give silver_price and oil_price. A field that is not listed is used whole as the suffix.
		String commodity = (String) run.query(conn, "SELECT commodity FROM asset_master WHERE commodity_field = ?",
				new ScalarHandler<Object>(), field);
		String fieldPart = commodity == null ? field : field.substring(commodity.length() + 1);
		List tables = new ArrayList();
		for (Iterator it = commodities.iterator(); it.hasNext();)
			tables.add(it.next() + "_" + fieldPart);
		// Returning here avoids sending an IN list with no placeholders.
		if (tables.isEmpty())
			return tables;
		// Only candidate names that asset_master lists are kept, sorted by name; combinations that
		// do not exist are dropped without error.
		return run.query(conn, "SELECT commodity_field FROM asset_master WHERE commodity_field IN (" + marks(tables.size())
				+ ") ORDER BY commodity_field", new ColumnListHandler<Object>(), tables.toArray());
	}

	/**
	 * Same table names as listAllTables4Commodities, each wrapped in a ValueObject.
	 */
	public List listAllTables4Commodities2(Connection conn, String field, Vector commodities) throws Exception {
		List values = new ArrayList();
		for (Iterator it = listAllTables4Commodities(conn, field, commodities).iterator(); it.hasNext();)
			values.add(new ValueObject((String) it.next()));
		return values;
	}

	/** fields and commodities are quoted lists, 'a','b'. */
	public List listAllTables4Fields(Connection conn, String fields, String commodities) throws Exception {
		// params holds the field values first and then the commodities, matching the order of the
		// two IN lists. For example, fields "'a','b'" and commodities "'x'" give [a, b, x] with 2
		// and 1 placeholders.
		List fieldValues = unquote(fields), params = new ArrayList(fieldValues);
		params.addAll(unquote(commodities));
		return run.query(conn, "SELECT commodity_field, commodity_fieldoriginal FROM asset_master WHERE commodity_fieldoriginal IN ("
				+ marks(fieldValues.size()) + ") AND commodity IN (" + marks(params.size() - fieldValues.size())
				+ ") ORDER BY commodity_field", new MapListHandler(), params.toArray());
	}

	/**
	 * Gives the same rows as listFieldTables.
	 */
	public List listFieldTables4Admin(Connection conn, String commodity) throws Exception {
		return listFieldTables(conn, commodity);
	}

	public List listFieldTables(Connection conn, String commodity) throws Exception {
		return run.query(conn, "SELECT commodity_field, commodity_fieldoriginal FROM asset_master WHERE commodity = ? ORDER BY commodity_field",
				new MapListHandler(), commodity);
	}

	/** tables: a query with the columns contract and tbl_name. */
	public List listAllContractTitles2LCase(Connection conn, String tables) throws Exception {
		// tables is a query text placed verbatim inside FROM (...) and aliased t, so it must be
		// valid there.
		return run.query(conn, "SELECT DISTINCT LOWER(contract) FROM (" + tables + ") AS t", new ColumnListHandler<Object>());
	}

	/** tables: a query with the columns contract and tbl_name; each tbl_name to its contracts. */
	public Map listAllContractTitles(Connection conn, String tables) throws Exception {
		// Rows sorted by tbl_name and then contract fill a TreeMap of Vectors. For example, rows
		// (a,c1), (a,c2), (b,c1) give {a:[c1,c2], b:[c1]}.
		List rows = run.query(conn, "SELECT DISTINCT tbl_name, contract FROM (" + tables + ") AS t ORDER BY tbl_name, contract",
				new MapListHandler());
		TreeMap contracts = new TreeMap();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			if (!contracts.containsKey(row.get("tbl_name")))
				contracts.put(row.get("tbl_name"), new Vector());
			((Vector) contracts.get(row.get("tbl_name"))).add(row.get("contract"));
		}
		return contracts;
	}

	public Map listAllContractTitles2(Connection conn, String tables) throws Exception {
		return listAllContractTitles(conn, tables);
	}

	public List listCommodities(Connection conn) throws Exception {
		return run.query(conn, "SELECT DISTINCT commodity FROM asset_master ORDER BY commodity", new ColumnListHandler<Object>());
	}

	public List listCommoditiesFirstLetters(Connection conn) throws Exception {
		// LEFT(commodity,1) takes each commodity's first character; DISTINCT and ORDER BY make the
		// list unique and sorted.
		return run.query(conn, "SELECT DISTINCT LEFT(commodity,1) AS letter FROM asset_master ORDER BY letter",
				new ColumnListHandler<Object>());
	}

	/** filter: quoted first letters, 'a','b'. */
	public List listCommoditiesWithFilter(Connection conn, String filter) throws Exception {
		// For example, "'a','g'" becomes [a, g] with two placeholders.
		List letters = unquote(filter);
		return run.query(conn, "SELECT DISTINCT commodity FROM asset_master WHERE LEFT(commodity,1) IN (" + marks(letters.size())
				+ ") ORDER BY commodity", new ColumnListHandler<Object>(), letters.toArray());
	}

	/** The fields that follow the commodity in the table names. */
	public List listAllUniqueFields(Connection conn) throws Exception {
		List rows = run.query(conn, "SELECT commodity, commodity_field FROM asset_master", new MapListHandler());
		TreeSet fields = new TreeSet();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			// Removes the commodity and its underscore: "gold_price" under "gold" gives "price".
			// The TreeSet merges the same field across commodities and sorts the result. A table
			// name no longer than its commodity throws StringIndexOutOfBoundsException.
			fields.add(((String) row.get("commodity_field")).substring(((String) row.get("commodity")).length() + 1));
		}
		return new ArrayList(fields);
	}

	public List uniqueFields(Connection conn) throws Exception {
		return run.query(conn, "SELECT DISTINCT commodity_fieldoriginal FROM asset_master ORDER BY commodity_fieldoriginal",
				new ColumnListHandler<Object>());
	}

	public String getFieldOriginal(Connection conn, String fieldTable) throws Exception {
		// Matches either a full table name or a bare suffix checked against commodity_suffix. MIN
		// picks one original name when several commodities match, and gives null when none do.
		return (String) run.query(conn, "SELECT MIN(commodity_fieldoriginal) FROM asset_master WHERE commodity_field = ? OR commodity_field = CONCAT(commodity, '_', ?)",
				new ScalarHandler<Object>(), fieldTable, fieldTable);
	}

	/** Drops a field table that asset_master lists, with its row. */
	public boolean removeFieldTable(Connection conn, String fieldTable) throws Exception {
		// The DROP runs only when a catalogue row was actually deleted, so a name that
		// asset_master does not list is never dropped and the method returns false. The row is
		// deleted before the table is dropped.
		if (run.update(conn, "DELETE FROM asset_master WHERE commodity_field = ?", fieldTable) < 1)
			return false;
		run.update(conn, "DROP TABLE " + fieldTable);
		return true;
	}

	/**
	 * The values of the day: field original name to "commodity|contract" to the value (a Double, or
	 * the text value). contractNames and fields are comma lists; empty means all.
	 */
	public TreeMap dailyStrategyData(Connection conn, String date, String contractNames, String fields) throws Exception {
		// A null or blank list becomes empty, which leaves out its filter: every field table is
		// read, or every contract of each table.
		List fieldValues = split(fields), contracts = split(contractNames);
		List tables = run.query(conn, "SELECT commodity, commodity_field, commodity_fieldoriginal FROM asset_master"
				+ (fieldValues.isEmpty() ? "" : " WHERE commodity_fieldoriginal IN (" + marks(fieldValues.size()) + ")"),
				new MapListHandler(), fieldValues.toArray());
		// The date goes first to match the cdate placeholder, followed by the contracts: [date,
		// c1, c2].
		List params = new ArrayList(contracts);
		params.add(0, date);
		TreeMap daily = new TreeMap();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			Map table = (Map) it.next();
			// CAST(cdate AS DATE) compares calendar days, so rows from any time of that day match.
			List rows = run.query(conn, "SELECT contract, val, sval FROM " + table.get("commodity_field") + " WHERE CAST(cdate AS DATE) = ?"
					+ (contracts.isEmpty() ? "" : " AND contract IN (" + marks(contracts.size()) + ")"), new MapListHandler(), params.toArray());
			for (Iterator r = rows.iterator(); r.hasNext();) {
				Map row = (Map) r.next();
				// Keys have the form commodity|contract, so contracts of different commodities
				// stay apart under one field. For example, gold's row Z1 with val 5.0 is stored as
				// daily[price]["gold|Z1"] = 5.0. val is used unless it is null, and then sval is
				// used. A later table with the same original name and key overwrites the earlier
				// value.
				if (!daily.containsKey(table.get("commodity_fieldoriginal")))
					daily.put(table.get("commodity_fieldoriginal"), new TreeMap());
				((TreeMap) daily.get(table.get("commodity_fieldoriginal"))).put(table.get("commodity") + "|" + row.get("contract"),
						row.get("val") != null ? row.get("val") : row.get("sval"));
			}
		}
		return daily;
	}

	public void savedChart(Connection conn, Map chart) throws Exception {
		// A column missing from the chart map is inserted as NULL.
		Object[] values = new Object[CHART_COLUMNS.length];
		for (int i = 0; i < values.length; i++)
			values[i] = chart.get(CHART_COLUMNS[i]);
		run.update(conn, "INSERT INTO saved_chart (" + String.join(",", CHART_COLUMNS) + ") VALUES (" + marks(values.length) + ")", values);
	}

	/** Chart id to chart name. */
	public Map listSavedChart(Connection conn) throws Exception {
		// A plain Statement is enough here because the query has no parameters. Integer keys make
		// the TreeMap sort ids numerically.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("SELECT id, chartname FROM saved_chart ORDER BY id");
		TreeMap charts = new TreeMap();
		while (rs.next())
			charts.put(rs.getInt("id"), rs.getString("chartname"));
		rs.close();
		st.close();
		return charts;
	}

	public Map getSavedChartItem(Connection conn, int id) throws Exception {
		// MapHandler returns the first row as a column map, or null when no chart has this id.
		return run.query(conn, "SELECT * FROM saved_chart WHERE id = ?", new MapHandler(), id);
	}

	public void deleteSavedChart(Connection conn, int id) throws Exception {
		run.update(conn, "DELETE FROM saved_chart WHERE id = ?", id);
	}

	/**
	 * marks(3) gives "?,?,?" and marks(0) gives "".
	 */
	private static String marks(int count) {
		return String.join(",", java.util.Collections.nCopies(count, "?"));
	}

	/** The values of a quoted list, 'a','b'. */
	private static List unquote(String list) {
		List values = split(list);
		for (int i = 0; i < values.size(); i++)
			values.set(i, ((String) values.get(i)).replaceAll("^'|'$", ""));
		return values;
	}

	private static List split(String list) {
		List values = new ArrayList();
		if (list != null)
			for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
				String value = st.nextToken().trim();
				if (!value.equals(""))
					values.add(value);
			}
		return values;
	}
}
