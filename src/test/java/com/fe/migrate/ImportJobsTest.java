/*
 * Writes small Excel workbooks into the configured market and securities import folders, calls the
 * DWR import jobs on them, and checks the field tables and asset_master rows the jobs produce.
 * Field tables are named commodity_field in lower case; rows summarises one as a row count and a
 * value sum, and master lists field:original-name pairs. cleanUp deletes the workbook from every
 * folder and drops every table asset_master lists for the test commodities before deleting those
 * master rows.
 */
package com.fe.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.web.WebApp;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

/** W10 historical and W11 current Excel imports, W12 source-file info, through DWR. */
public class ImportJobsTest {
	@After
	public void cleanUp() throws Exception {
		for (String category : new String[] { "market", "securities" }) {
			for (String kind : new String[] { "historical", "current" })
				new File(Config.getString("folder_" + category + "_" + kind), "importxc.xls").delete();
			Connection con = connect(category);
			// The table names are read from asset_master, so the drops must come before its rows
			// are deleted.
			ResultSet rs = con.createStatement().executeQuery("SELECT commodity_field FROM asset_master WHERE commodity IN ('copperxc','zincxc','leadxc')");
			while (rs.next())
				con.createStatement().execute("DROP TABLE IF EXISTS " + rs.getString(1));
			con.createStatement().execute("DELETE FROM asset_master WHERE commodity IN ('copperxc','zincxc','leadxc')");
			con.close();
		}
	}

	@Test
	public void historicalImportAddsOrUpdatesByTheDuplicateCheck() throws Exception {
		WebApp web = new WebApp();
		String none = web.call("MigrationMgmt", "importMarketHistoryData", "boolean:false");
		// No workbook has been written yet, so the historical folder holds no source.
		assertTrue(none, none.contains("Importing historical data failed. No source files found!"));

		// Close: three dates of three contracts; Volume ends at the undated row; Mixed names two
		// commodities in row 0 and is left out.
		write("market", "historical", 1, new Object[][][] {
				{ { null, null, "CopperXC", "CopperXC", "CopperXC" }, { null, null, "H4", "K4", "N4" }, {},
						{ day(2), null, 1.0, 2.0, 3.0 }, { day(3), null, 4.0, 5.0, 6.0 }, { day(4), null, 7.0, 8.0, 9.0 } },
				{ { null, null, "CopperXC", "CopperXC", "CopperXC" }, { null, null, "H4", "K4", "N4" }, {},
						{ day(2), null, 10.0, 20.0, 30.0 }, { "end" }, { day(4), null, 40.0, 50.0, 60.0 } },
				{ { null, null, "CopperXC", "ZincXC" }, { null, null, "H4", "K4" }, {}, { day(2), null, 1.0, 2.0 } } },
				"Close", "Volume", "Mixed");
		assertTrue(web.call("MigrationMgmt", "importMarketHistoryData", "boolean:false").contains("true"));
		// Close has 3 dates by 3 contracts, giving 9 rows with values 1 to 9 summing to 45. Volume
		// stops at the end row, keeping only day 2's 10 + 20 + 30 = 60 in 3 rows.
		assertEquals("9 45.0", rows("market", "copperxc_close"));
		assertEquals("3 60.0", rows("market", "copperxc_volume"));
		assertEquals("copperxc_close:Close copperxc_volume:Volume ", master("market"));

		// Overwrites the same file with one value on an existing date and contract, scaled by 10
		// to 10.0.
		write("market", "historical", 10, new Object[][][] { { { null, null, "CopperXC" }, { null, null, "H4" }, {}, { day(2), null, 1.0 } } },
				"Close");
		web.call("MigrationMgmt", "importMarketHistoryData", "boolean:false");
		// With false, the existing row is updated: 45 - 1 + 10 = 54, still in 9 rows.
		assertEquals("9 54.0", rows("market", "copperxc_close"));
		web.call("MigrationMgmt", "importMarketHistoryData", "boolean:true");
		// With true, the row is added as a new one: 54 + 10 = 64 in 10 rows.
		assertEquals("10 64.0", rows("market", "copperxc_close"));
	}

	@Test
	public void currentImportPutsEachFieldRowOnTheSheetDate() throws Exception {
		// The third sheet names two commodities for three titles: it is left out.
		Object[] titles = { null, null, "H4", "K4", "N4" };
		// Row 0 holds the sheet's date and the commodities, row 1 the titles, and each row from 3
		// on starts with its field name.
		write("securities", "current", 1, new Object[][][] {
				{ { day(5), null, "CopperXC", "ZincXC", "LeadXC" }, titles, {}, { "Close", null, 1.0, 2.0, 3.0 }, { "Bid", null, 4.0, 5.0, 6.0 } },
				{ { day(6), null, "CopperXC", "ZincXC", "LeadXC" }, titles, {}, { "Close", null, 7.0, 8.0, 9.0 } },
				{ { day(7), null, "CopperXC", "ZincXC" }, titles, {}, { "Close", null, 7.0, 8.0, 9.0 } } },
				"Monday", "Tuesday", "Bad");
		WebApp web = new WebApp();
		assertTrue(web.call("SecuritiesMgmt", "importSecuritiesCurrentData").contains("true"));
		// Close for CopperXC appears on both good sheets, 1 + 7 = 8 in 2 rows; Bid appears only on
		// Monday, so leadxc_bid is one row of 6.
		assertEquals("2 8.0", rows("securities", "copperxc_close"));
		assertEquals("1 6.0", rows("securities", "leadxc_bid"));
		assertEquals("copperxc_bid:Bid copperxc_close:Close leadxc_bid:Bid leadxc_close:Close zincxc_bid:Bid zincxc_close:Close ",
				master("securities"));
		Connection con = connect("securities");
		ResultSet rs = con.createStatement().executeQuery("SELECT MAX(cdate) FROM zincxc_close");
		rs.next();
		// Rows take the date of their sheet, so Tuesday's day(6) is the latest and the Bad sheet's
		// day(7) never arrives.
		assertEquals(day(6), new Date(rs.getTimestamp(1).getTime()));
		con.close();

		// The reply escapes the slashes in paths, which is undone here before comparing with the
		// configured folders.
		String files = web.call("SecuritiesMgmt", "getSecuritiesFiles").replace("\\/", "/");
		assertTrue(files, files.contains("filescount:1") && files.contains("(Today)") && files.contains(Config.getString("folder_securities_current"))
				&& files.contains(Config.getString("folder_securities_historical")));
	}

	/** Both readers: a column without a title keeps the later titles on their columns, a blank row ends its sheet, an empty sheet is left out. */
	@Test
	public void blankCellsRowsAndSheetsKeepTheImportGoing() throws Exception {
		write("market", "historical", 1, new Object[][][] { {},
				{ { null, null, "CopperXC", null, "CopperXC" }, { null, null, "H4", null, "N4" }, {}, { day(2), null, 1.0, 2.0, 3.0 }, null, { day(4), null, 5.0, 6.0, 7.0 } } },
				"Empty", "Close");
		write("market", "current", 1, new Object[][][] { {},
				{ { day(5), null, "CopperXC", null, "ZincXC" }, { null, null, "H4", null, "K4" }, {}, { "Bid", null, 1.0, 2.0, 3.0 }, null, { "Ask", null, 4.0, 5.0, 6.0 } } },
				"Empty", "Monday");
		WebApp web = new WebApp();
		assertTrue(web.call("MigrationMgmt", "importMarketHistoryData", "boolean:false").contains("true"));
		// Only the day 2 row before the blank row is read: columns 2 and 4 give 1.0 + 3.0 = 4.0 in
		// 2 rows, and the untitled column's 2.0 is skipped.
		assertEquals("2 4.0", rows("market", "copperxc_close"));
		assertTrue(web.call("MigrationMgmt", "importMarketCurrentData").contains("true"));
		// ZincXC's Bid is its one value of 3.0; the Ask row after the blank row never arrives, so
		// no ask tables appear.
		assertEquals("1 3.0", rows("market", "zincxc_bid"));
		assertEquals("copperxc_bid:Bid copperxc_close:Close zincxc_bid:Bid ", master("market"));
	}

	private static Date day(int n) {
		// A fixed instant plus n whole days of 86400000 ms each.
		return new Date(1704067200000L + n * 86400000L);
	}

	/** A workbook of the given sheets: String, Double and Date cells; null leaves a cell or a row out. */
	private static void write(String category, String kind, double offset, Object[][][] sheets, String... names) throws Exception {
		// Rows land at their array index, so a null entry leaves a missing row, an empty array an
		// empty row, and an empty sheet array a sheet with no rows.
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int s = 0; s < sheets.length; s++) {
			HSSFSheet sheet = wb.createSheet(names[s]);
			for (int r = 0; r < sheets[s].length; r++) {
				if (sheets[s][r] == null)
					continue;
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < sheets[s][r].length; c++) {
					Object v = sheets[s][r][c];
					if (v instanceof String)
						row.createCell(c).setCellValue((String) v);
					else if (v instanceof Date)
						row.createCell(c).setCellValue((Date) v);
					else if (v != null)
						row.createCell(c).setCellValue((Double) v * offset);
				}
			}
		}
		// Every call writes the same file name, which cleanUp deletes; a second write replaces the
		// earlier workbook, so the next import sees only the new one.
		File folder = new File(Config.getString("folder_" + category + "_" + kind));
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "importxc.xls"));
		wb.write(out);
		out.close();
	}

	private static Connection connect(String category) throws Exception {
		// The category first gives the database name, whose db_url key then gives the JDBC URL.
		return DriverManager.getConnection(Config.getValue(Config.getString("db_" + category) + ".db_url"));
	}

	/** "<row count> <sum of val>" of a field table. */
	private static String rows(String category, String table) throws Exception {
		Connection con = connect(category);
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*), SUM(val) FROM " + table);
		rs.next();
		String s = rs.getInt(1) + " " + rs.getDouble(2);
		con.close();
		return s;
	}

	private static String master(String category) throws Exception {
		Connection con = connect(category);
		ResultSet rs = con.createStatement().executeQuery(
				"SELECT commodity_field, commodity_fieldoriginal FROM asset_master WHERE commodity IN ('copperxc','zincxc','leadxc') ORDER BY 1");
		String s = "";
		while (rs.next())
			s += rs.getString(1) + ":" + rs.getString(2) + " ";
		con.close();
		return s;
	}
}
