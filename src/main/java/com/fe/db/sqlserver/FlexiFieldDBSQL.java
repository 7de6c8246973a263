/*
 * Keeps user-defined fields on SQL Server: field definitions are rows of flexi_field, and each
 * value is a (key column, field_id, value) row in a data table the caller names. Each method
 * prepares its statements on connection(), runs them, closes them and returns, so nothing is
 * shared between calls but the connection. Values go in and come out as text keyed by field id, so
 * saveFlexiFieldData and getFlexiFieldData round-trip a map of id to string. deleteFlexiField
 * depends on the definition row still existing while it cleans up, because only that row tells it
 * which data table holds the field's values.
 */
package com.fe.db.sqlserver;

import com.fe.data.FlexiField;
import com.fe.db.FlexiFieldDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;

/**
 * SQL Server implementation of FlexiFieldDB. The fields of every table are rows of flexi_field;
 * their values sit in the data table the caller names, one row per key, field_id and value.
 */
public class FlexiFieldDBSQL extends FlexiFieldDB {

	/**
	 * Values of one key (the row whose tfeid column is key) by field id.
	 */
	public Map getFlexiFieldData(String table, String tfeid, String key) throws Exception {
		// table and tfeid are placed into the SQL in square brackets, SQL Server's identifier
		// quoting; only the key is passed as a parameter.
		PreparedStatement stmt = connection().prepareStatement("select field_id,value from [" + table + "] where [" + tfeid + "]=?");
		stmt.setString(1, key);
		ResultSet rs = stmt.executeQuery();
		// TreeMap orders by field_id as text, so "10" sorts before "9". If a key had two rows for
		// one field, the row read last would win.
		Map data = new TreeMap();
		while (rs.next()) {
			data.put(rs.getString("field_id"), rs.getString("value"));
		}
		rs.close();
		stmt.close();
		return data;
	}

	/**
	 * Definitions of the table's fields as one map per flexi_field row, keyed by column name,
	 * sorted by fieldorder and then id; an empty Vector if the table has none.
	 */
	public Vector getFlexiFields(String table) throws Exception {
		PreparedStatement stmt = connection().prepareStatement("select * from flexi_field where tablename=? order by fieldorder,id");
		stmt.setString(1, table);
		ResultSet rs = stmt.executeQuery();
		// toMap copies the current row's columns into a new map, so the results stay usable after
		// rs is closed.
		BasicRowProcessor rr = new BasicRowProcessor();
		Vector results = new Vector();
		while (rs.next()) {
			results.add(rr.toMap(rs));
		}
		rs.close();
		stmt.close();
		return results;
	}

	/**
	 * Moves one field in the getFlexiFields ordering. Other rows are not renumbered, so fields
	 * with equal orders are sorted by id.
	 */
	public void updateFlexiFieldOrder(long id, int order) throws Exception {
		PreparedStatement stmt = connection().prepareStatement("UPDATE flexi_field SET fieldorder=? WHERE id=?");
		stmt.setInt(1, order);
		stmt.setLong(2, id);
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Replaces the values of the given field ids for the key; fields left out keep theirs.
	 */
	public void saveFlexiFieldData(String table, String tfeid, String key, Map data) throws Exception {
		// Both statements are prepared once and reused for every entry; only their parameters
		// change.
		PreparedStatement delete = connection().prepareStatement("DELETE FROM [" + table + "] WHERE [" + tfeid + "]=? AND field_id=?");
		PreparedStatement insert = connection().prepareStatement("INSERT INTO [" + table + "]([" + tfeid + "],field_id,value) VALUES (?,?,?)");
		Iterator fields = data.entrySet().iterator();
		while (fields.hasNext()) {
			Map.Entry field = (Map.Entry) fields.next();
			// The map key may be a Long or a String: 7 and "7" both give 7. A non-numeric key
			// throws NumberFormatException, and the entries handled before it stay written.
			long fieldId = Long.parseLong(String.valueOf(field.getKey()));
			// Deleting before inserting keeps one row per key and field, so saving {3:"x"} twice
			// leaves a single row for field 3.
			delete.setString(1, key);
			delete.setLong(2, fieldId);
			delete.executeUpdate();
			insert.setString(1, key);
			insert.setLong(2, fieldId);
			// A null value still inserts a row with a NULL value instead of skipping the field, so
			// the field then reads back as null.
			insert.setString(3, field.getValue() == null ? null : String.valueOf(field.getValue()));
			insert.executeUpdate();
		}
		delete.close();
		insert.close();
	}

	/**
	 * Changes the name only; the field's table and order stay the same.
	 */
	public void updateFlexiField(long id, FlexiField field) throws Exception {
		PreparedStatement stmt = connection().prepareStatement("UPDATE flexi_field SET name=? WHERE id=?");
		stmt.setString(1, field.getName());
		stmt.setLong(2, id);
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Only tablename and name are supplied; every other column of flexi_field gets whatever the
	 * table provides.
	 */
	public void addFlexiField(FlexiField field) throws Exception {
		PreparedStatement stmt = connection().prepareStatement("INSERT INTO flexi_field(tablename, name) VALUES (?,?)");
		stmt.setString(1, field.getTablename());
		stmt.setString(2, field.getName());
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Drops the field and its values from the data table it belongs to.
	 */
	public void deleteFlexiField(long id) throws Exception {
		PreparedStatement stmt = connection().prepareStatement("select tablename from flexi_field where id=?");
		stmt.setLong(1, id);
		ResultSet rs = stmt.executeQuery();
		// If no definition row matches, no data table is touched, and the definition delete below
		// then affects no row.
		if (rs.next()) {
			PreparedStatement values = connection().prepareStatement("DELETE FROM [" + rs.getString("tablename") + "] WHERE field_id=?");
			values.setLong(1, id);
			values.executeUpdate();
			values.close();
		}
		rs.close();
		stmt.close();
		// The definition is removed last so that its tablename could still be read above.
		stmt = connection().prepareStatement("DELETE FROM flexi_field WHERE id=?");
		stmt.setLong(1, id);
		stmt.executeUpdate();
		stmt.close();
	}
}
