/*
 * Runs the weather queries against MySQL. Caller-supplied SQL gets the report date, and for grid
 * maps the timestep, bound as parameters. A one-row last_gmap table holds the last saved map
 * position.
 */
package com.fe.db.mysql;

import com.fe.db.WeatherNewDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;

public class WeatherNewDBMySql extends WeatherNewDB {

	/**
	 * One map per row of the query: its timestep and value (da).
	 */
	public Vector getStData(Connection conn, String sql, Date reportDate) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// The SQL must have exactly one placeholder, the report date; java.sql.Date carries only
		// the day, not the time.
		pstmt.setDate(1, new java.sql.Date(reportDate.getTime()));
		ResultSet rs = pstmt.executeQuery();
		Vector results = new Vector();
		// toMap gives each row a map keyed by column label, which is looked up without regard to
		// case.
		BasicRowProcessor rr = new BasicRowProcessor();
		while (rs.next()) {
			results.add(rr.toMap(rs));
		}
		rs.close();
		pstmt.close();
		return results;
	}

	/**
	 * One vector per grid row: its longitude, then the values of the columns c<index> in the order
	 * of colIndexes.
	 */
	public Vector getGMapData(Connection conn, String sql, Date reportDate, String timestep, Vector colIndexes) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setDate(1, new java.sql.Date(reportDate.getTime()));
		// The timestep is bound as text to the second placeholder.
		pstmt.setString(2, timestep);
		ResultSet rs = pstmt.executeQuery();
		Vector results = new Vector();
		while (rs.next()) {
			Vector row = new Vector();
			row.add(rs.getObject("longitude"));
			for (int i = 0; i < colIndexes.size(); i++) {
				// Columns are read by the name c followed by the index; for example, colIndexes
				// [3, 7] gives rows of [longitude, c3, c7].
				row.add(rs.getObject("c" + colIndexes.get(i)));
			}
			results.add(row);
		}
		rs.close();
		pstmt.close();
		return results;
	}

	public void saveLastGMap(Connection conn, int timestep, double x, double y) throws Exception {
		// REPLACE with the fixed id 1 keeps at most one row, so each save overwrites the previous
		// position.
		PreparedStatement pstmt = conn.prepareStatement("REPLACE INTO last_gmap(id, timestep, x, y) VALUES (1,?,?,?)");
		pstmt.setInt(1, timestep);
		pstmt.setDouble(2, x);
		pstmt.setDouble(3, y);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * The saved timestep, x and y; an empty map before the first save.
	 */
	public Map getLastGMap(Connection conn) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("SELECT timestep, x, y FROM last_gmap WHERE id=1");
		ResultSet rs = pstmt.executeQuery();
		Map lastGMap = new HashMap();
		if (rs.next()) {
			// Holds the one row's timestep, x and y, keyed without regard to case as in getStData.
			lastGMap = new BasicRowProcessor().toMap(rs);
		}
		rs.close();
		pstmt.close();
		return lastGMap;
	}

}
