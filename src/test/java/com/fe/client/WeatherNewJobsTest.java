/*
 * Seeds a small forecast grid into the weather-world database before each test, and afterwards
 * deletes it along with all of last_gmap. The tests call WeatherNewMgmt over DWR for a station
 * series, a map box of grid values, and the saved last map position. The WebApp is built once per
 * test instance, and the JDBC connection opened in grid is reused by cleanUp.
 */
package com.fe.client;

import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.web.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** W19 weather grid, through DWR on the running webapp, on a grid of the weather world database. */
public class WeatherNewJobsTest {
	private Connection conn;
	private final WebApp web;

	public WeatherNewJobsTest() throws Exception {
		web = new WebApp();
	}

	@Before
	public void grid() throws Exception {
		conn = DriverManager.getConnection(Config.getValue(Config.getString("db_weather_world") + ".db_url"));
		// Cleaning first means rows left by an earlier failed run cannot duplicate the seeded
		// ones.
		cleanUp();
		// Each value is unique to its row and column, and the rows differ by report date, timestep
		// and longitude (3 or 719), so every reply shows exactly which rows and columns were
		// picked.
		conn.createStatement().executeUpdate("INSERT INTO world_forecast(report_date,timestep,longitude,c177,c179,c181,c183,c185) VALUES"
				+ "('1999-01-01',0,3,1.77,1.79,1.81,1.83,1.85),('1999-01-01',0,719,7.77,7.79,7.81,7.83,7.85),"
				+ "('1999-01-01',6,3,2.77,2.79,2.81,2.83,2.85),('1999-01-02',0,3,3.77,3.79,3.81,3.83,3.85)");
	}

	@After
	public void cleanUp() throws Exception {
		conn.createStatement().executeUpdate("DELETE FROM world_forecast WHERE report_date IN ('1999-01-01','1999-01-02')");
		conn.createStatement().executeUpdate("DELETE FROM last_gmap");
	}

	@Test
	public void stationSeriesOfOneReportDate() throws Exception {
		String reply = web.call("WeatherNewMgmt", "getStData", "number:181", "number:3", "string:01/01/1999", "string:world_forecast");
		// Column 181 at longitude 3 for one report date gives timesteps 0 and 6 in order; the row
		// of the next report date is left out.
		assertTrue(reply, reply.contains("[{timestep:0,da:1.81},{timestep:6,da:2.81}]"));
		reply = web.call("WeatherNewMgmt", "getStData", "number:181", "number:3", "string:1999-01-01", "string:world_forecast");
		// Only the slash form of the date is accepted; the dashed form comes back as a parse
		// error.
		assertTrue(reply, reply.contains("Unparseable date"));
	}

	@Test
	public void mapBoxPicksLatitudeColumnsAndLongitudeRows() throws Exception {
		String north = web.call("WeatherNewMgmt", "getGMapData", "number:2", "number:1", "number:1", "number:1", "string:01/01/1999",
				"string:0", "string:world_forecast");
		// The north box returns the longitude-3 row with the c183 and c185 values and a null
		// between them.
		assertTrue(north, north.contains("[[3,1.83,null,1.85]]"));
		String south = web.call("WeatherNewMgmt", "getGMapData", "number:-1", "number:-1", "number:-2", "number:-1",
				"string:01/01/1999", "string:0", "string:world_forecast");
		// Negative arguments pick the longitude-719 row and its c177 and c179 values.
		assertTrue(south, south.contains("[[719,7.77,null,7.79]]"));
	}

	@Test
	public void lastMapPositionIsSavedAndRead() throws Exception {
		web.call("WeatherNewMgmt", "saveLastGMap", "number:6", "number:51.5", "number:-0.25");
		String reply = web.call("WeatherNewMgmt", "getLastGMap");
		// The timestep and both coordinates are read back in the order they were saved.
		assertTrue(reply, reply.contains("{timestep:6,x:51.5,y:-0.25}"));
	}
}
