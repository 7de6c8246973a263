/*
 * Seeds a security, a commodity with one contract and a fundamental asset_master row, then runs
 * LuceneCrawler.main once so every test searches the same index. removeRows runs first to clear
 * rows left by an aborted run and again after all tests; it also removes the flexi field and data
 * the last test creates. Searches are plain DWR calls checked for the quoted key. The last test
 * expects a flexi save to change the index without another crawl.
 */
package com.fe.client;

import static com.fe.client.ReferenceJobsTest.id;
import static com.fe.client.ReferenceJobsTest.sql;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.lucene.LuceneCrawler;
import com.fe.web.WebApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** W17 search through DWR, over the index that LuceneCrawler.main builds from the reference rows. */
public class SearchJobsTest {

	@BeforeClass
	public static void buildIndex() throws Exception {
		removeRows();
		sql("fe_reference", "INSERT INTO security_info(name) VALUES ('XE1 Equity')");
		sql("fe_reference", "INSERT INTO security_info_fields SELECT id,'NAME_XE','Acmexe Holdings' FROM security_info WHERE name='XE1 Equity'");
		sql("fe_reference", "INSERT INTO commodity_info(commodity,name,sector) VALUES ('CLxe','Crudexe oil','Energy')");
		sql("fe_reference", "INSERT INTO contract_info(name,commodity_specify) VALUES ('CLZ4xe','CLxe')");
		sql("fe_reference", "INSERT INTO contract_info_fields SELECT id,'FUT_XE','Decemberxe crude' FROM contract_info WHERE name='CLZ4xe'");
		// asset_master columns are commodity, commodity_field and the original name, so
		// Inventoriesxe is DOExe's field name.
		sql("fe_fundamental", "INSERT INTO asset_master VALUES ('DOExe','doexe_stocks','Inventoriesxe')");
		LuceneCrawler.main(new String[0]);
	}

	@AfterClass
	public static void removeRows() throws Exception {
		sql("fe_reference", "DELETE FROM security_info_fields WHERE bb_fieldname='NAME_XE'");
		sql("fe_reference", "DELETE FROM security_info WHERE name='XE1 Equity'");
		sql("fe_reference", "DELETE FROM commodity_info WHERE commodity='CLxe'");
		sql("fe_reference", "DELETE FROM contract_info_fields WHERE bb_fieldname='FUT_XE'");
		sql("fe_reference", "DELETE FROM contract_info WHERE name='CLZ4xe'");
		sql("fe_reference", "DELETE FROM fundamental_flexi_data WHERE ticker='DOExe'");
		sql("fe_reference", "DELETE FROM flexi_field WHERE name='Sourcexe'");
		sql("fe_fundamental", "DELETE FROM asset_master WHERE commodity='DOExe'");
	}

	static String search(String script, String method, String query) throws Exception {
		return new WebApp().call(script, method, "string:" + query);
	}

	/** Each query, a word or the start of one, finds the key. */
	static void assertFinds(String script, String method, String key, String... queries) throws Exception {
		for (String query : queries)
			assertTrue(query, search(script, method, query).contains("\"" + key + "\""));
	}

	@Test
	public void securitiesAreFoundByAWordOrItsStart() throws Exception {
		assertFinds("SecuritiesMgmt", "securitiesSearch", "XE1 Equity", "acmexe", "XE1 hold");
		// Adding a word that matches nothing gives an empty list, so every word of a query must
		// match.
		assertTrue(search("SecuritiesMgmt", "securitiesSearch", "acmexe nowhere").contains(",[]);"));
	}

	@Test
	public void commoditiesAndContractsAreFoundByAWordOrItsStart() throws Exception {
		assertFinds("MigrationMgmt", "commoditiesSearch", "CLxe", "crudexe", "crudex");
		assertFinds("MigrationMgmt", "contractSearch", "CLZ4xe", "decemberxe", "CLZ4x");
	}

	/** Fundamental tickers are the commodities of the fundamental database; their flexi data sit in the reference one. */
	@Test
	public void fundamentalTickersAreFoundAndReindexedAfterAFlexiSave() throws Exception {
		// inventor is the start of the field name Inventoriesxe.
		assertFinds("MigrationMgmt", "fundamentalTickerSearch", "DOExe", "inventoriesxe", "inventor");

		WebApp web = new WebApp();
		String[] where = { "string:fundamental_flexi_data", "string:ticker", "string:DOExe" };
		String field = id(web.call("ReferenceMgmt", "addUpdateField", "Object_Object:{tablename:string:fundamental_flexi_data,name:string:Sourcexe}",
				where[0], where[1], where[2]), "id:(\\d+),tablename:\"fundamental_flexi_data\",name:\"Sourcexe\"");
		assertTrue(web.call("ReferenceMgmt", "saveFlexiFieldData", where[0], where[1], where[2], "Object_Object:{" + field + ":string:Weeklyxe}").contains(",true);"));
		// The saved value and a field-name prefix together now find DOExe.
		assertFinds("MigrationMgmt", "fundamentalTickerSearch", "DOExe", "weeklyxe inventor");

		web.call("ReferenceMgmt", "saveFlexiFieldData", where[0], where[1], where[2], "Object_Object:{" + field + ":string:Monthlyxe}");
		// Overwriting the value with Monthlyxe removes Weeklyxe from the index.
		assertFalse(search("MigrationMgmt", "fundamentalTickerSearch", "weeklyxe").contains("\"DOExe\""));
	}
}
