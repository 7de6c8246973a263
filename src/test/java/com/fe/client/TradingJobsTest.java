/*
 * Signs in as an admin before each test, seeds three trades on two contracts, and deletes them by
 * contract afterwards. The tests check the commodity and account lists, the SQL text the trading
 * query builders return, workbooks from the download servlet parsed with POI, and the admin table
 * listing. Every call shares the one signed-in WebApp session that signInWithTrades sets up.
 */
package com.fe.client;

import static com.fe.client.ReferenceJobsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.web.WebApp;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** W15 trading and W16 the admin database view, signed in, through DWR and the download servlet. */
public class TradingJobsTest {
	private WebApp web;

	@Before
	public void signInWithTrades() throws Exception {
		SessionJobsTest.adminUser("bob", "pw");
		web = new WebApp();
		assertTrue(web.call("MigrationMgmt", "loginAsAdmin", "string:bob", "string:pw").contains("success:true"));
		// No commodity column is written, yet the lists and queries below report XD for these
		// contracts: XDZ4 has qty 3 and -1 on two accounts, and XDF5 has qty 2 from the voice
		// source.
		sql("fe_trading", "INSERT INTO tblTrading(cdate,qty,contract,price,account,source) VALUES ('2024-01-02 10:00',3,'XDZ4',71.5,'accxd1','desk'),"
				+ "('2024-01-02 15:00',-1,'XDZ4',72,'accxd2','desk'),('2024-01-03 09:00',2,'XDF5',70,'accxd1','voice')");
	}

	@After
	public void removeTrades() throws Exception {
		sql("fe_trading", "DELETE FROM tblTrading WHERE contract IN ('XDZ4','XDF5')");
	}

	@Test
	public void commoditiesAndAccounts() throws Exception {
		String first = web.call("TradingMgmt", "loadFirst");
		// The order of the accounts is not fixed, so either order passes.
		assertTrue(first, first.contains("\"accxd1\",\"accxd2\"") || first.contains("\"accxd2\",\"accxd1\""));
		assertTrue(first, first.contains("\"XD\""));
		assertTrue(web.call("TradingMgmt", "listAllCommodities").contains("\"XD\""));
	}

	@Test
	public void queriesAndTradeWorkbook() throws Exception {
		String query = web.call("TradingMgmt", "generateSQLXLQuery", "string:qty>0", "string:", "Array:[string:XD]", "string:", "boolean:false");
		// The commodity condition comes first, after an escaped newline, and the qty>0 filter
		// follows in its own brackets.
		assertTrue(query, query.contains("SELECT * FROM tblTrading  WHERE (\\ncommodity='XD') AND (qty>0)"));
		// With source desk and account accxd1, only XDZ4 gets a column; XDF5, traded only through
		// the voice source, must not appear.
		String open = web.call("TradingMgmt", "generateOpenPositionQuery", "string:", "string:", "Array:[]", "string:xd", "boolean:false",
				"string:desk", "string:accxd1");
		assertTrue(open, open.contains("a.contract='XDZ4' and a.source='desk'  AND a.account='accxd1' )  AS 'XDZ4'"));
		assertFalse(open, open.contains("XDF5"));

		// cquery matches the contract in lower case, and the filter account='accxd2' keeps only
		// the -1 trade, so the sheet has a header row and one data row, last row index 1.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(web.get(
				"/download?action=trade&cquery=xdz4&dquery=account%3D'accxd2'&isallcommodities=false&accounts="))).getSheet("Worksheet1");
		assertEquals(1, sheet.getLastRowNum());
		assertEquals("Date", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("02-Jan-2024", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(-1, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void openPositionWorkbookHasASheetPerAccount() throws Exception {
		String cells = CatalogueJobsTest.cells(web.get("/download?action=trade&outputraw=no&accounts=accxd1,accxd2&commquery=xd&cquery=&dquery="));
		// Positions carry forward: on the second day accxd1 shows XDF5 2.0 from that day's trade
		// and XDZ4 still at 3.0 with no new trade, while accxd2 stays at -1.0 on XDZ4.
		assertEquals("|accxd1||Date|XDF5|XDZ4||02 Jan 2024||3.0||03 Jan 2024|2.0|3.0||accxd2||Date|XDF5|XDZ4||02 Jan 2024||-1.0||03 Jan 2024||-1.0||", cells);
	}

	@Test
	public void adminDatabaseView() throws Exception {
		String tables = web.call("MigrationMgmt", "getTables", "number:10");
		// asset_master's columns must come back in exactly this order.
		assertTrue(tables, tables.contains("dbstructure:{") && tables.contains("\"asset_master\":[\"commodity\",\"commodity_field\",\"commodity_fieldoriginal\"]"));
		// only behind the sign-in: DWR doesn't expose AdminMgmt itself
		assertTrue(web.call("AdminMgmt", "getMarketDBStruct").contains("java.lang.SecurityException"));
	}
}
