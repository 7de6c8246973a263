/*
 * Drives the web application's MigrationMgmt and SecuritiesMgmt calls against a local
 * BloombergServer and checks the replies, a downloaded workbook and the rows written to the
 * fe_market and fe_securities databases. The server runs for the whole class, and the tables the
 * syncs create are dropped only after the last test. Syncs run in the background, so their checks
 * poll the database through waitFor, while the live and error calls are checked on their reply
 * text directly.
 */
package com.fe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fe.db.SuperDB;
import com.fe.stubs.BloombergServer;
import com.fe.web.WebApp;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** W18 Bloomberg live data and syncs over DWR, against the Bloomberg stand-in and its data file. */
public class BloombergJobsTest {
	/**
	 * The cutoff is one second before the class loads: a load at 10:00:05 gives 10:00:04 that day.
	 * Cleanup and the sync-date counts see only rows at or after it, so rows from earlier runs are
	 * ignored.
	 */
	private static final String SINCE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
	/**
	 * Today in the yyyyMMdd form used for the cdate column and the date-range arguments.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private static HttpServer bloomberg;

	@BeforeClass
	public static void startBloomberg() throws Exception {
		bloomberg = BloombergServer.start();
	}

	@AfterClass
	public static void stopAndCleanUp() throws Exception {
		bloomberg.stop(0);
		// Each pair names a database and the field table a sync creates there. For each one, the
		// table is dropped and its asset_master rows and new sync-date rows are deleted.
		String[][] tables = { { "fe_market", "crudexf_px_last" }, { "fe_securities", "ibmxf_px_last" } };
		for (String[] t : tables)
			query(t[0], "DROP TABLE IF EXISTS " + t[1], "DELETE FROM asset_master WHERE commodity_field = '" + t[1] + "'",
					"DELETE FROM last_sync_date WHERE syncdate >= '" + SINCE + "'");
	}

	@Test
	public void liveGridKeepsTheContractOrderOverTheDateRange() throws Exception {
		WebApp web = new WebApp();
		// Each argument is "type:value". Giving the contracts as "CL2, CL1" checks that the grid
		// keeps that input order rather than sorting.
		String grid = web.call("MigrationMgmt", "getBloombergLive", "string:ndays,5", "string:", "string:", "string:CL2, CL1", "string:Comdty", "string:PX_LAST", "number:0", "number:0");
		assertTrue(grid, grid.contains("col:[\"CL2\",\"CL1\"],data:[[76.51,77.28],[76.73,77.39],"));
		assertTrue(grid, grid.contains("[77.16,77.86]],row:[") && grid.contains(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()) + "\"]"));
		// rows counts the date labels in the grid's row list.
		assertEquals(6, rows(grid));
		assertEquals(8, rows(web.call("MigrationMgmt", "getBloombergLive", "string:nweeks,1", "string:", "string:", "string:CL1", "string:Comdty", "string:PX_LAST", "number:0", "number:0")));
		assertEquals(10, rows(web.call("MigrationMgmt", "getBloombergLive", "string:nmonths,1", "string:", "string:", "string:CL1", "string:Comdty", "string:PX_LAST", "number:0", "number:0")));
	}

	@Test
	public void liveWorkbookOfTheFieldsOfOneSecurity() throws Exception {
		WebApp web = new WebApp();
		// The start is 2 × 86 400 000 ms back, so with TODAY as the end the sheet holds three data
		// rows below its title row, which is why the last row index is 3.
		String from = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
		String reply = web.call("MigrationMgmt", "getBloombergLive", "string:", "string:" + from, "string:" + TODAY, "string:PX_LAST,PX_VOLUME", "string:Comdty", "string:CL1", "number:1", "number:1");
		// The reply names the generated workbook by xlid, and the workbook is then fetched from
		// /download with it.
		Matcher xlid = Pattern.compile("xlid:\"([^\"]+)\"").matcher(reply);
		assertTrue(reply, xlid.find());
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(web.get("/download?action=live&xlid=" + xlid.group(1)))).getSheetAt(0);
		// The columns follow the requested field order, PX_LAST then PX_VOLUME. Row 1 holds 77.86,
		// the same value the sync stores for CL1 on TODAY.
		assertEquals("PX_VOLUME", sheet.getRow(0).getCell(2).getStringCellValue());
		assertEquals(77.86, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals(318572, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
		assertEquals(3, sheet.getLastRowNum());
	}

	@Test
	public void wrongInputComesBackAsErrors() throws Exception {
		WebApp web = new WebApp();
		// A range with no count fails the syntax check, and a date in the dashed form fails
		// parsing, where yyyyMMdd is expected.
		assertTrue(web.call("MigrationMgmt", "getBloombergLive", "string:ndays", "string:", "string:", "string:CL1", "string:Comdty", "string:PX_LAST", "number:0", "number:0")
				.contains("Invalid syntax on Date Range, inputted query:ndays"));
		assertTrue(web.call("MigrationMgmt", "getBloombergLive", "string:", "string:2024-01-01", "string:" + TODAY, "string:CL1", "string:Comdty", "string:PX_LAST", "number:0", "number:0")
				.contains("Bloomberg request failed: java.text.ParseException"));
		assertTrue(web.call("MigrationMgmt", "synchronizeXML", "number:5", "string:nosuchxf.xml").contains("XML file does not exist"));
	}

	@Test
	public void syncsWriteTheFieldTablesAndTheSyncDate() throws Exception {
		WebApp web = new WebApp();
		// The first sync yields 12 rows in crudexf_px_last, and the second adds 4 more to the same
		// table. Each sync leaves one sync-date row, so two appear after SINCE.
		web.call("MigrationMgmt", "synchronize", "number:5");
		assertEquals("12", waitFor("fe_market", "SELECT COUNT(*) FROM crudexf_px_last", "12"));
		assertEquals("77.86", query("fe_market", "SELECT val FROM crudexf_px_last WHERE contract = 'CL1' AND cdate = '" + TODAY + "'"));
		web.call("MigrationMgmt", "synchronize", "number:7");
		assertEquals("16", waitFor("fe_market", "SELECT COUNT(*) FROM crudexf_px_last", "16"));
		assertTrue(web.call("MigrationMgmt", "getTables", "number:1").contains("\"crudexf\""));
		assertTrue(web.call("MigrationMgmt", "generateMarketContracts", "string:crudexf_px_last", "boolean:false", "string:", "Array:[]", "string:").contains("\"CL1\\r\\nCL2\""));
		assertEquals("2", waitFor("fe_market", "SELECT COUNT(*) FROM last_sync_date WHERE syncdate >= '" + SINCE + "'", "2"));
		String lastSync = web.call("MigrationMgmt", "getFilesInfo");
		assertTrue(lastSync, lastSync.contains("lastsync:{days:0,lastdate:\"" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date())));

		web.call("SecuritiesMgmt", "synchronizeXML", "number:3", "string:securities-mapping.xml");
		assertEquals("4", waitFor("fe_securities", "SELECT COUNT(*) FROM ibmxf_px_last", "4"));
		assertTrue(web.call("SecuritiesMgmt", "getUniqueSecuriteisFields").contains("\"px_last\""));
		// The securities sync fills its field table but writes no sync-date row in fe_securities.
		assertEquals("0", query("fe_securities", "SELECT COUNT(*) FROM last_sync_date WHERE syncdate >= '" + SINCE + "'"));
	}

	private static int rows(String reply) {
		// Only the first row list is read. An empty list still counts 1, because splitting ""
		// gives one element.
		Matcher row = Pattern.compile("row:\\[([^\\]]*)\\]").matcher(reply);
		assertTrue(reply, row.find());
		return row.group(1).split(",").length;
	}

	/** The sync runs in its own thread: the answer once it is the one expected, or after 30 s. */
	private static String waitFor(String db, String sql, String expected) throws Exception {
		String answer = null;
		// 60 polls of 500 ms give 30 s in all. The loop stops as soon as the answer matches, and
		// the last answer, possibly null, is returned so the assertion shows it.
		for (int i = 0; i < 60 && !expected.equals(answer); i++) {
			Thread.sleep(500);
			try {
				answer = query(db, sql);
			} catch (Exception x) {
				// the table is not there yet
			}
		}
		return answer;
	}

	/** Runs the statements; the first column of the last one's first row, when it has one. */
	private static String query(String db, String... statements) throws Exception {
		SuperDB s = new SuperDB();
		s.connectDB(db);
		try {
			Statement st = s.connection().createStatement();
			String answer = null;
			for (String sql : statements)
				if (st.execute(sql)) {
					ResultSet rs = st.getResultSet();
					answer = rs.next() ? rs.getString(1) : null;
				}
			return answer;
		} finally {
			// The connection is closed even when a statement throws, which matters because waitFor
			// calls this while the table may still be missing.
			s.closeDB();
		}
	}
}
