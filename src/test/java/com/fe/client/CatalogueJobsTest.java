/*
 * Creates throwaway field tables, registers each in its database's asset_master, then drives the
 * web app's DWR scripts and download servlet against them. The replies, the SQL they generate and
 * the workbooks and images they return are checked. makeTables runs once before all tests and
 * dropTables once after them. The helpers value, firstRow and cells turn a DWR reply, a generated
 * query or a workbook into one plain string for the asserts. Several tests read SuperDB's
 * open-connection count before a call and compare it after, so a call that leaves a connection
 * open fails the test.
 */
package com.fe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.db.SuperDB;
import com.fe.web.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** W3-W9 through DWR and the download servlet, on field tables made in MariaDB. */
public class CatalogueJobsTest {
	/**
	 * Ten words with first letters a to j, each made into a "<word>xb_price" table in
	 * fe_fundamental, so the navigation test can show one letter's commodities (goldxb under g)
	 * without the next (hayxb).
	 */
	private static final String[] LETTERS = { "alpha", "beta", "cocoa", "delta", "egg", "fish", "gold", "hay", "iron", "jute" };
	/**
	 * Each row is the database, the table name, the original field name stored in asset_master,
	 * and the VALUES list; a row is (cdate, contract, val, sval), with number fields filling val
	 * and text fields filling sval.
	 */
	private static final String[][] TABLES = { { "fe_market", "cornxb_price", "Price", "('2024-01-15','CX1',101,NULL),('2024-01-15','CX2',102,NULL),('2024-01-16','CX1',111,NULL),('2024-02-15','CX1',121,NULL)" },
			{ "fe_market", "cornxb_spare", "Spare", "('2024-01-15','CX1',1,NULL)" },
			{ "fe_market", "wheatxb_price", "Price", "('2024-01-15','WX1',201,NULL),('2024-01-16','WX1',211,NULL),('2024-01-16','WX2',212,NULL)" },
			{ "fe_strategy", "cornxb_signal", "Signal", "('2024-01-15','CX1',1.5,NULL),('2024-01-15','CX2',-0.5,NULL)" },
			{ "fe_strategy", "cornxb_note", "Note", "('2024-01-15','CX1',NULL,'buy')" },
			{ "fe_allocation", "cornxb_weight", "Weight", "('2024-01-15','CX1',0.25,NULL),('2024-01-16','CX1',0.75,NULL)" },
			{ "fe_model", "cornxb_fast", "Fast", "('2024-01-15','CX1',0.5,NULL)" }, { "fe_model", "cornxb_slow", "Slow", "('2024-01-15','CX1',0.7,NULL)" },
			{ "fe_tanker", "cornxb_ships", "Ships", "('2024-01-15','CX1',3,NULL)" }, { "fe_weather", "cornxb_rain", "Rain", "('2024-01-15','CX1',12,NULL)" } };

	@BeforeClass
	public static void makeTables() throws Exception {
		// Dropping first clears tables left by a run that stopped before @AfterClass; otherwise
		// CREATE TABLE would fail on them.
		dropTables();
		for (String[] t : TABLES)
			table(t[0], t[1], t[2], t[3]);
		for (String c : LETTERS)
			table("fe_fundamental", c + "xb_price", "Price", "('2024-01-15','" + c.toUpperCase() + "1',1,NULL)");
		// Contracts M0 through M4000 give 4001 distinct securities, one more than the
		// all-commodities query accepts.
		StringBuilder many = new StringBuilder("('2024-01-15','M0',0,NULL)");
		for (int i = 1; i <= 4000; i++)
			many.append(",('2024-01-15','M" + i + "'," + i + ",NULL)");
		table("fe_market", "cornxb_many", "Many", many.toString());
	}

	@AfterClass
	public static void dropTables() throws Exception {
		for (String[] t : TABLES)
			drop(t[0], t[1]);
		for (String c : LETTERS)
			drop("fe_fundamental", c + "xb_price");
		drop("fe_market", "cornxb_many");
		// Also removes the chart saved by chartIsSavedListedShownAndDeleted, in case that test
		// stopped before deleting it.
		sql("fe_market", "DELETE FROM saved_chart WHERE chartname = 'xbchart'");
	}

	@Test
	public void catalogueListsCommoditiesNavigationAndFields() throws Exception {
		WebApp web = new WebApp();
		String market = web.call("MigrationMgmt", "getTables", "number:1");
		assertTrue(market, market.contains("\"cornxb\"") && market.contains("\"wheatxb\"") && market.contains("\"price\""));
		assertTrue(web.call("MigrationMgmt", "getTables", "number:2").contains("\"Signal\""));
		assertTrue(web.call("MigrationMgmt", "getFieldTables", "string:cornxb").contains("{\"commodity_field\":\"cornxb_price\",\"commodity_fieldoriginal\":\"Price\"}"));
		// The reply must mark g as the current navigation letter and list goldxb, while hayxb,
		// under h, stays out.
		String navigation = web.call("MigrationMgmt", "setNaviCurrent", "string:g", "number:5");
		assertTrue(navigation, navigation.contains("\"fundamental_navi_def\":\"g\"") && navigation.contains("\"goldxb\""));
		assertFalse(navigation, navigation.contains("\"hayxb\""));
	}

	@Test
	public void contractListsForOneTableAndForAllCommodities() throws Exception {
		WebApp web = new WebApp();
		// The failing calls below take early paths, and the count at the end shows that they still
		// close their connections.
		int open = SuperDB.getConnectionObjs().size();
		// One table and no filter: its contracts come back joined by CR LF, which appears escaped
		// as \r\n in the DWR text.
		assertTrue(web.call("MigrationMgmt", "generateMarketContracts", "string:cornxb_price", "boolean:false", "string:", "Array:[]", "string:")
				.contains("\"CX1\\r\\nCX2\""));
		// DATEADD(d,-1,'2024-01-16') names 2024-01-15 at midnight, and the strict > drops that
		// day, leaving CX1 from cornxb and WX1 and WX2 from wheatxb.
		String all = web.call("MigrationMgmt", "generateMarketContracts", "string:cornxb_price", "boolean:true",
				"string:cdate>DATEADD(d,-1,'2024-01-16')", "Array:[string:wheatxb]", "string:CORNXB");
		assertTrue(all, all.contains("\"CX1\\r\\nWX1\\r\\nWX2\""));
		// An unknown commodity in the all-commodities case gives the message text instead of
		// contracts.
		String none = web.call("MigrationMgmt", "generateMarketContracts", "string:cornxb_price", "boolean:true", "string:", "Array:[]", "string:nosuchxb");
		assertTrue(none, none.contains("Data found for this commodity"));
		for (String query : new String[] { "generateSQLXLQuery", "generateSQLXLQueryStrategy" })
			assertTrue(web.call("MigrationMgmt", query, "string:cornxb_price", "string:", "string:", "boolean:true", "Array:[]", "string:nosuchxb").contains("Data found for this commodity"));
		assertEquals(open, SuperDB.getConnectionObjs().size());
	}

	@Test
	public void generatedQueriesPivotOnMariaDB() throws Exception {
		WebApp web = new WebApp();
		// cdate >= 2024-01-01 keeps all three dates, and the first row is 2024-02-15, so the
		// generated query lists the newest date first; the lower-case cx1 still yields a CX1
		// column.
		assertEquals("2024-02-15 CX1=121.0", firstRow("fe_market", web.call("MigrationMgmt", "generateSQLXLQuery", "string:cornxb_price",
				"string:cdate>=DATEADD(m,-1,'2024-02-01')", "string:cx1", "boolean:false", "Array:[]", "string:")));
		// cdate < 2024-01-26 across cornxb and wheatxb: the newest date, 2024-01-16, holds WX2=212
		// and CX1=111, and WX1 is left out because it was not asked for.
		assertEquals("2024-01-16 WX2=212.0 CX1=111.0", firstRow("fe_market", web.call("MigrationMgmt", "generateSQLXLQuery", "string:wheatxb_price",
				"string:cdate<DATEADD(d,-20,'2024-02-15')", "string:wx2,cx1", "boolean:true", "Array:[]", "string:cornxb,wheatxb")));
		assertEquals("2024-01-15 CX1=buy", firstRow("fe_strategy", web.call("MigrationMgmt", "generateSQLXLQueryStrategy", "string:cornxb_note",
				"string:", "string:", "boolean:false", "Array:[]", "string:cornxb")));
		// One year before 2024-06-01 is 2023-06-01, so both weight rows pass, and the newest, 0.75
		// on 2024-01-16, comes first.
		assertEquals("2024-01-16 Weight=0.75", firstRow("fe_allocation", web.call("StrategyMgmt", "generateMultiSQLAllocation", "Array:[string:Weight]",
				"string:cdate>=DATEADD(yy,-1,'2024-06-01')", "string:CX1", "Array:[]", "string:cornxb")));
		// no date filter: only the contract asked for; the text field and the number field each read their own column
		int open = SuperDB.getConnectionObjs().size();
		assertEquals("2024-01-15 Signal=-0.5", firstRow("fe_strategy", web.call("StrategyMgmt", "generateMultiSQL2", "string:fe_strategy", "Array:[string:Note,string:Signal]",
				"string:", "string:CX2", "Array:[]", "string:cornxb")));
		assertEquals(open, SuperDB.getConnectionObjs().size());
	}

	@Test
	public void strategyCommoditiesListTheirContracts() throws Exception {
		SessionJobsTest.adminUser("carol", "pw");
		WebApp web = new WebApp();
		web.call("MigrationMgmt", "loginAsAdmin", "string:carol", "string:pw");
		String refdata = web.call("MigrationMgmt", "getTables", "number:11");
		// The strategy_c object must list cornxb among its commodities and map cornxb to both of
		// its signal contracts in order.
		assertTrue(refdata, Pattern.compile("\"strategy_c\":\\{commodity:\\[[^]]*\"cornxb\"[^]]*],contract:\\{[^}]*cornxb:\\[\"CX1\",\"CX2\"]").matcher(refdata).find());
	}

	@Test
	public void plainAndGraphQueriesRunOnMariaDB() throws Exception {
		WebApp web = new WebApp();
		assertEquals("2024-02-15 CX1=121.0", firstRow("fe_market", web.call("MigrationMgmt", "generateSQLXLQueryPlain", "string:cornxb_price", "number:1200")));
		// the strategy graph of all commodities: each column holds its own contract's value
		assertEquals("2024-01-15 CORNXB CX1=1.5 CORNXB CX2=-0.5", firstRow("fe_strategy", web.call("MigrationMgmt", "generateSQLXLQuery2XLS", "string:fe_strategy",
				"string:cornxb_signal", "string:", "string:", "Array:[]", "string:cornxb")));
	}

	@Test
	public void modelTankerAndWeatherQueriesReadTheirOwnDatabases() throws Exception {
		WebApp web = new WebApp();
		// value pulls the contract list of cornxb_fast out of the reply; that table has only CX1.
		assertEquals("CX1", value(web.call("ModelMgmt", "genModelContracts", "string:cornxb_fast", "boolean:false", "string:", "Array:[]", "string:")));
		// Shared arguments for the three multi-field queries: rows since 2024-01-01, contract CX1,
		// commodity cornxb.
		String[] since = { "string:cdate>='2024-01-01'", "string:CX1", "Array:[string:cornxb]", "string:" };
		assertEquals("2024-01-15 Fast=0.5 Slow=0.7", firstRow("fe_model", web.call("ModelMgmt", "generateMultiSQLModel", "Array:[string:Fast,string:Slow]", since[0], since[1], since[2], since[3])));
		assertEquals("2024-01-15 Ships=3.0", firstRow("fe_tanker", web.call("TankerMgmt", "generateMultiSQLTanker", "Array:[string:Ships]", since[0], since[1], since[2], since[3])));
		assertEquals("2024-01-15 Rain=12.0", firstRow("fe_weather", web.call("WeatherMgmt", "generateMultiSQLWeather", "Array:[string:Rain]", since[0], since[1], since[2], since[3])));
	}

	@Test
	public void allCommoditiesQueryRefusesOver4000Securities() throws Exception {
		String reply = new WebApp().call("MigrationMgmt", "generateSQLXLQuery", "string:cornxb_many", "string:", "string:", "boolean:true", "Array:[]", "string:cornxb");
		// 4001 counts M0 through M4000 of cornxb_many.
		assertTrue(reply, reply.contains("Total # of Securities found 4001"));
	}

	@Test
	public void fieldAdminListsAndRemovesFieldTables() throws Exception {
		WebApp web = new WebApp();
		assertTrue(web.call("MigrationMgmt", "getFields4Admin", "string:cornxb").contains("\"cornxb_spare\""));
		// Without an admin login the removal is refused and the table stays.
		assertTrue(web.call("MigrationMgmt", "removeFieldTable", "string:cornxb_spare", "string:cornxb").contains("not authorized"));
		SessionJobsTest.adminUser("carol", "pw");
		web.call("MigrationMgmt", "loginAsAdmin", "string:carol", "string:pw");
		int open = SuperDB.getConnectionObjs().size();
		String left = web.call("MigrationMgmt", "removeFieldTable", "string:cornxb_spare", "string:cornxb");
		assertTrue(left, left.contains("\"cornxb_price\"") && !left.contains("cornxb_spare"));
		// A second removal of the same, already dropped table and a removal under an unknown
		// commodity both fail with the same message.
		assertTrue(web.call("MigrationMgmt", "removeFieldTable", "string:cornxb_spare", "string:cornxb").contains("Couldn't delete the field"));
		assertTrue(web.call("SecuritiesMgmt", "removeFieldTable", "string:nosuchxb_px", "string:nosuchxb").contains("Couldn't delete the field"));
		assertEquals(open, SuperDB.getConnectionObjs().size());
	}

	@Test
	public void dailyWorkbookDownloadsByXlid() throws Exception {
		WebApp web = new WebApp();
		// dailyStrategyData gives back an xlid, which the download servlet's live action turns
		// into the built workbook.
		String xlid = value(web.call("MigrationMgmt", "dailyStrategyData", "string:2024-01-15", "string:CX1,CX2", "string:15-Jan-2024", "string:Signal,Note"));
		String cells = cells(web.get("/download?action=live&xlid=" + xlid));
		assertTrue(cells, cells.contains("|Note|||buy|") && cells.contains("|Signal|||1.5|-0.5|") && cells.contains("|||Security|CX1|CX2|"));
		int open = SuperDB.getConnectionObjs().size();
		// A date with no rows gives "No data found!", and the connection count shows that path
		// still closes its connection.
		assertTrue(web.call("MigrationMgmt", "dailyStrategyData", "string:2024-01-14", "string:CX1", "string:14-Jan-2024", "string:Signal").contains("No data found!"));
		assertEquals(open, SuperDB.getConnectionObjs().size());
	}

	@Test
	public void chartIsSavedListedShownAndDeleted() throws Exception {
		WebApp web = new WebApp();
		// Two series, CX1 price from fe_market and CX2 signal from fe_strategy, saved as xbchart;
		// the returned id is the one the chart download reads.
		String chartId = value(web.call("ChartMgmt", "generateGraph", "string:", "string:fe_market", "string:CX1", "string:cornxb_price", "string:",
				"string:fe_strategy", "string:CX2", "string:cornxb_signal", "string:", "string:xbchart"));
		assertJpeg(web.get("/download?action=chart&chartid=" + chartId));
		// getSavedCharts maps each saved id to its name; the group captures the id of xbchart.
		Matcher saved = Pattern.compile("\"(\\d+)\":\"xbchart\"").matcher(web.call("ChartMgmt", "getSavedCharts"));
		assertTrue(saved.find());
		assertJpeg(web.get("/download?action=chart&chartid=" + value(web.call("ChartMgmt", "showSavedChart", "number:" + saved.group(1)))));
		// After deletion the listing no longer has the id as a key.
		assertFalse(web.call("ChartMgmt", "deleteSavedCharts", "number:" + saved.group(1)).contains("\"" + saved.group(1) + "\":"));
	}

	/** Three series: the request and its session are proxies that keep their attributes in one map. */
	@Test
	public void eachSeriesOfAChartHasItsOwnRangeAxis() throws Exception {
		// The handler sends every method whose name starts with get to attributes.get(args[0]) and
		// every other method to attributes.put(args[0], args[1]), so getAttribute and setAttribute
		// share one map.
		final Map attributes = new HashMap();
		InvocationHandler map = (proxy, method, args) -> method.getName().startsWith("get") ? attributes.get(args[0]) : attributes.put(args[0], args[1]);
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class }, map);
		// The request hands out the session for getSession and uses the same map for everything
		// else, so request and session attributes are the same.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getSession") ? session : map.invoke(proxy, method, args));
		// CX1 and CX2 of cornxb_price plus CX2 of cornxb_signal make three series; the chart is
		// stored as an attribute under the returned id.
		String chartId = new ChartMgmt(request).generateGraph("", "fe_market", "CX1,CX2", "cornxb_price", "", "fe_strategy", "CX2", "cornxb_signal", "", "");
		XYPlot plot = ((JFreeChart) attributes.get(chartId)).getXYPlot();
		assertEquals(3, plot.getDatasetCount());
		// Dataset 0 is skipped; datasets 1 and 2 must each have a range axis labelled with their
		// own series key.
		for (int i = 1; i < 3; i++)
			assertEquals(plot.getDataset(i).getSeriesKey(0), plot.getRangeAxisForDataset(i).getLabel());
	}

	@Test
	public void staticWorkbookGraphAndTemplateDownloads() throws Exception {
		WebApp web = new WebApp();
		// Two tables become two sheets, Corn and Wheat; %3C is <, so rows before 2024-02-01 come
		// newest first, and CX2, which has no 16 Jan row, shows 0.0.
		String cells = cells(web.get("/download?action=static&dbkey=db_market&tablename=cornxb_price,wheatxb_price&sheetname=Corn,Wheat&datequery=cdate%3C'2024-02-01'"));
		assertTrue(cells, cells.contains("Corn||Date|CX1|CX2||16-Jan-2024|111.0|0.0||15-Jan-2024|101.0|102.0||Wheat||Date|WX1|WX2|"));
		assertJpeg(web.get("/download?action=graph&dbkey=db_market&tablename=cornxb_price&sheetname=Corn&isallcommodities=true&commString=cornxb,wheatxb"));
		// six series: more than the five axis colours
		assertJpeg(web.get("/download?action=graph&dbkey=db_market&tablename=cornxb_many&sheetname=Many&contractqs=M1,M2,M3,M4,M5,M6"));
		// The template file is made relative to the working directory and removed in finally.
		File template = new File("data/templates/xbtemplate.xls");
		template.getParentFile().mkdirs();
		Files.write(template.toPath(), "template".getBytes());
		try {
			assertEquals("template", new String(web.get("/download?action=template&templatekey=xbtemplate")));
			// A template key containing ".." gets an empty body.
			assertEquals(0, web.get("/download?action=template&templatekey=..xbtemplate").length);
		} finally {
			template.delete();
		}
		assertTrue(web.call("MigrationMgmt", "testDownloadXL", "Array:[string:cornxb_price]", "Array:[string:Corn]", "number:5").contains("\"0\",true)"));
	}

	private static void assertJpeg(byte[] image) {
		// A JPEG starts with the bytes FF D8, and the length check rejects an empty or stub image.
		assertTrue(image.length > 1000 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8);
	}

	/** The string a DWR reply returns. */
	private static String value(String reply) {
		// DOTALL lets the payload span lines, and the greedy group runs to the last closing quote;
		// the escapes are then undone so the text matches what was sent.
		Matcher m = Pattern.compile("handleCallback\\(\"0\",\"0\",\"(.*)\"\\);", Pattern.DOTALL).matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1).replace("\\r", "\r").replace("\\n", "\n").replace("\\'", "'").replace("\\\"", "\"").replace("\\/", "/");
	}

	/** Runs the generated query of a reply and gives its first row: the date, then each non-null column=value. */
	private static String firstRow(String db, String reply) throws Exception {
		SuperDB s = new SuperDB();
		s.connectDB(db);
		// The generated SQL runs on a fresh connection to the given database.
		ResultSet rs = s.connection().createStatement().executeQuery(value(reply));
		assertTrue(reply, rs.next());
		// The first 10 characters of cdate are the yyyy-mm-dd date, for example 2024-02-15.
		String row = rs.getString("cdate").substring(0, 10);
		// Column 1 is taken to be cdate; null columns are skipped, so a row with Note null and
		// Signal -0.5 prints only Signal=-0.5.
		for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
			row += rs.getObject(i) == null ? "" : " " + rs.getMetaData().getColumnLabel(i) + "=" + rs.getObject(i);
		s.closeDB();
		return row;
	}

	/** Every cell of a workbook, sheet by sheet and row by row, each followed by '|'. */
	static String cells(byte[] xls) throws Exception {
		// For example, a sheet Corn with rows (Date, CX1) and (15-Jan-2024, 101.0) gives
		// "|Corn||Date|CX1||15-Jan-2024|101.0||".
		StringBuilder text = new StringBuilder("|");
		for (Sheet sheet : new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			text.append(sheet.getSheetName()).append("||");
			for (Row row : sheet) {
				// getLastCellNum is one past the last cell index; a missing cell adds an empty
				// entry, so columns stay aligned.
				for (int c = 0; c < row.getLastCellNum(); c++)
					text.append(row.getCell(c) == null ? "" : row.getCell(c).toString()).append("|");
				text.append("|");
			}
		}
		return text.toString();
	}

	private static void table(String db, String table, String original, String rows) throws Exception {
		// The commodity is the table name up to its first underscore, so cornxb_price registers
		// under cornxb.
		sql(db, "CREATE TABLE " + table + " (cdate DATETIME NOT NULL, contract VARCHAR(100) NOT NULL, val DOUBLE NULL, sval VARCHAR(255) NULL)",
				"INSERT INTO asset_master VALUES ('" + table.substring(0, table.indexOf('_')) + "','" + table + "','" + original + "')",
				"INSERT INTO " + table + " VALUES " + rows);
	}

	private static void drop(String db, String table) throws Exception {
		// IF EXISTS lets this run before the tables exist, as makeTables does.
		sql(db, "DROP TABLE IF EXISTS " + table, "DELETE FROM asset_master WHERE commodity_field = '" + table + "'");
	}

	/**
	 * Runs the statements in order on one connection and closes it afterwards.
	 */
	private static void sql(String db, String... statements) throws Exception {
		SuperDB s = new SuperDB();
		s.connectDB(db);
		Statement st = s.connection().createStatement();
		for (String statement : statements)
			st.execute(statement);
		s.closeDB();
	}
}
