/*
 * Declares weather queries on SuperDB: station and grid-map rows for a report date, taken from SQL
 * the caller supplies, plus saving and reading back the last grid-map position.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public abstract class WeatherNewDB extends SuperDB {

	public abstract Vector getStData(Connection conn, String sql, Date reportDate) throws Exception;
	public abstract Vector getGMapData(Connection conn, String sql, Date reportDate, String timestep, Vector colIndexes) throws Exception;
	public abstract void saveLastGMap(Connection conn, int timestep, double x, double y) throws Exception;
	public abstract Map getLastGMap(Connection conn) throws Exception;
}
