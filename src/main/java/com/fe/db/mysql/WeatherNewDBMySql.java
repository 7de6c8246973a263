package com.fe.db.mysql;

import com.fe.db.WeatherNewDB;
import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class WeatherNewDBMySql extends WeatherNewDB {

	public Vector getStData(Connection conn, String sql, Date reportDate) throws Exception {
		throw new UnsupportedOperationException("issue G");
	}

	public Vector getGMapData(Connection conn, String sql, Date reportDate, String timestep, Vector colIndexes) throws Exception {
		throw new UnsupportedOperationException("issue G");
	}

	public void saveLastGMap(Connection conn, int zoom, double lat, double lng) throws Exception {
		throw new UnsupportedOperationException("issue G");
	}

	public Map getLastGMap(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue G");
	}

}
