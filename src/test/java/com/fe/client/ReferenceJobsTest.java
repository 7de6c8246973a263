/*
 * Drives the ReferenceMgmt DWR script through WebApp to add, list and delete field and security
 * mappings, write and rewrite commodity info, read ticker info, remove a scheduled ticker and
 * manage flexi fields. Each JSON-like reply is checked by substring or regex. Test rows go
 * straight into fe_reference through sql and carry xd-marked names. Cleanup that must survive a
 * failed assert sits in finally blocks. sql and id are package-visible and reused by
 * SearchJobsTest.
 */
package com.fe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fe.db.SuperDB;
import com.fe.web.WebApp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** W13 reference data and W14 flexi fields, through DWR on the running webapp (H2 reference database). */
public class ReferenceJobsTest {

	/** Runs one statement on a SQL Server database (the H2 stand-in); a query answers whether it found a row. */
	static boolean sql(String db, String sql, Object... params) throws Exception {
		// execute is false for an update, so only a query returns true, and only when it has at
		// least one row; the connection is closed in finally even when the statement fails.
		SuperDB con = new SuperDB();
		con.connectDB(db);
		try {
			PreparedStatement stmt = con.connection().prepareStatement(sql);
			// JDBC parameters are numbered from 1.
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			if (!stmt.execute())
				return false;
			ResultSet rs = stmt.getResultSet();
			return rs.next();
		} finally {
			con.closeDB();
		}
	}

	/**
	 * Returns group 1 of the first match, so the regex needs one capturing group; with no match
	 * the test fails and shows the reply.
	 */
	static String id(String reply, String regex) {
		Matcher m = Pattern.compile(regex).matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	@Test
	public void fieldAndSecurityMappings() throws Exception {
		WebApp web = new WebApp();
		String added = web.call("ReferenceMgmt", "addMapping", "string:Last pricexd", "string:PX_LASTXD");
		// The new mapping's id is read from the reply and used to delete it; after deletion the
		// listing no longer has the name.
		String id = id(added, "id:(\\d+),\"friendly_name\":\"Last pricexd\",\"bb_fieldname\":\"PX_LASTXD\"");
		assertTrue(web.call("ReferenceMgmt", "listAllMapping").contains("Last pricexd"));
		assertFalse(web.call("ReferenceMgmt", "deleteMapping", "number:" + id).contains("Last pricexd"));

		added = web.call("ReferenceMgmt", "addSecMapping", "string:Countryxd", "string:COUNTRYXD");
		id = id(added, "id:(\\d+),\"friendly_name\":\"Countryxd\",\"bb_fieldname\":\"COUNTRYXD\"");
		assertTrue(web.call("ReferenceMgmt", "listAllSecMapping").contains("Countryxd"));
		assertFalse(web.call("ReferenceMgmt", "deleteSecMapping", "number:" + id).contains("Countryxd"));
	}

	@Test
	public void commodityInfoIsInsertedThenUpdated() throws Exception {
		WebApp web = new WebApp();
		sql("fe_reference", "DELETE FROM commodity_info WHERE commodity='CLxd'");
		// A commodity with no row comes back as an object holding only its name.
		int open = SuperDB.getConnectionObjs().size();
		assertTrue(web.call("ReferenceMgmt", "getCommodityInfo", "string:CLxd").contains("{commodity:\"CLxd\"}"));

		String info = "Object_Object:{commodity:string:CLxd,";
		// The second update leaves out units, and the read afterwards shows units:null, so an
		// update rewrites every field rather than merging.
		assertTrue(web.call("ReferenceMgmt", "updateCommodityInfo", info + "name:string:Crude oil,units:string:bbl}").contains(",true)"));
		assertTrue(web.call("ReferenceMgmt", "updateCommodityInfo", info + "name:string:WTI,sector:string:Energy}").contains(",true)"));
		String read = web.call("ReferenceMgmt", "getCommodityInfo", "string:CLxd");
		assertTrue(read, read.contains("name:\"WTI\"") && read.contains("sector:\"Energy\",units:null"));
		assertEquals(open, SuperDB.getConnectionObjs().size());
		sql("fe_reference", "DELETE FROM commodity_info WHERE commodity='CLxd'");
	}

	@Test
	public void tickerInfoAndScheduleTickerRemoval() throws Exception {
		// The field rows take their parent's generated id through INSERT ... SELECT, so the parent
		// row must be inserted first.
		sql("fe_reference", "INSERT INTO contract_info(name) VALUES ('CLZ4xd')");
		sql("fe_reference", "INSERT INTO contract_info_fields SELECT id,'PX_XD','71.5' FROM contract_info WHERE name='CLZ4xd'");
		sql("fe_reference", "INSERT INTO security_info(name) VALUES ('XD1 Comdty')");
		sql("fe_reference", "INSERT INTO security_info_fields SELECT id,'NAME_XD','Xd one' FROM security_info WHERE name='XD1 Comdty'");
		// Schedules CLZ4xd under query id -7, which removeScheduleTicker deletes below; the
		// finally block therefore does not remove it.
		sql("fe_reference", "INSERT INTO bbsync_query_ticker VALUES (-7,'CLZ4xd')");
		try {
			WebApp web = new WebApp();
			String contract = web.call("ReferenceMgmt", "getTickerBBInfo", "string:CLZ4xd", "boolean:true");
			assertTrue(contract, contract.contains("name:\"CLZ4xd\"") && contract.contains("value:\"71.5\""));
			String security = web.call("ReferenceMgmt", "getTickerBBInfo", "string:XD1 Comdty", "boolean:false");
			assertTrue(security, security.contains("value:\"Xd one\",\"bb_fieldname\":null"));

			assertTrue(web.call("ReferenceMgmt", "removeScheduleTicker", "number:-7", "string:CLZ4xd").contains("name:\"CLZ4xd\""));
			assertFalse(sql("fe_reference", "SELECT * FROM bbsync_query_ticker WHERE query_id=-7"));
		} finally {
			sql("fe_reference", "DELETE FROM contract_info_fields WHERE bb_fieldname='PX_XD'");
			sql("fe_reference", "DELETE FROM contract_info WHERE name='CLZ4xd'");
			sql("fe_reference", "DELETE FROM security_info_fields WHERE bb_fieldname='NAME_XD'");
			sql("fe_reference", "DELETE FROM security_info WHERE name='XD1 Comdty'");
		}
	}

	@Test
	public void flexiFieldsAreAddedOrderedFilledAndDeleted() throws Exception {
		WebApp web = new WebApp();
		// Table, key column and key value that address one ticker's flexi data.
		String[] where = { "string:security_flexi_data", "string:ticker", "string:XD2 Comdty" };
		String field = "Object_Object:{tablename:string:security_flexi_data,name:string:";
		web.call("ReferenceMgmt", "addUpdateField", field + "Analystxd}", where[0], where[1], where[2]);
		// The reply to the second add lists both fields, so both ids are read from it.
		String two = web.call("ReferenceMgmt", "addUpdateField", field + "Ratingxd}", where[0], where[1], where[2]);
		String analyst = id(two, "id:(\\d+),tablename:\"security_flexi_data\",name:\"Analystxd\"");
		String rating = id(two, "id:(\\d+),tablename:\"security_flexi_data\",name:\"Ratingxd\"");

		// Rating is sent first, so it gets fieldorder 0 and is listed before Analystxd.
		web.call("ReferenceMgmt", "updateFFieldOrder", "Array:[number:" + rating + ",number:" + analyst + "]");
		// the save re-indexes through com.fe.lucene once the values are written
		web.call("ReferenceMgmt", "saveFlexiFieldData", where[0], where[1], where[2],
				"Object_Object:{" + analyst + ":string:Ann}");
		String read = web.call("ReferenceMgmt", "getFlexiFieldData", where[0], where[1], where[2]);
		assertTrue(read, read.contains("{\"" + analyst + "\":\"Ann\"}"));
		assertTrue(read, read.contains("name:\"Ratingxd\",fieldorder:0},{id:" + analyst + ","));

		// a field without id is not deleted
		assertTrue(web.call("ReferenceMgmt", "deleteField", "Object_Object:{name:string:Analystxd}", where[0], where[1], where[2]).contains("Analystxd"));
		for (String id : new String[] { analyst, rating })
			web.call("ReferenceMgmt", "deleteField", "Object_Object:{id:number:" + id + "}", where[0], where[1], where[2]);
		// With both fields deleted, no flexi row is left for the ticker.
		assertFalse(sql("fe_reference", "SELECT * FROM security_flexi_data WHERE ticker='XD2 Comdty'"));
	}

	@Test
	public void catalogueCarriesTheSecurityDescription() throws Exception {
		// Mapping the friendly name Name to DESC_XD makes getTables number:0 show that field's
		// value as the security's description.
		sql("fe_reference", "INSERT INTO security_static_fieldmapping(friendly_name, bb_fieldname) VALUES ('Name','DESC_XD')");
		sql("fe_reference", "INSERT INTO security_info(name) VALUES ('XD3 Comdty')");
		sql("fe_reference", "INSERT INTO security_info_fields SELECT id,'DESC_XD','Xd three' FROM security_info WHERE name='XD3 Comdty'");
		try {
			String tables = new WebApp().call("MigrationMgmt", "getTables", "number:0");
			assertTrue(tables, tables.contains("\"securities_desc\":{") && tables.contains("\"XD3 Comdty\":\"Xd three\""));
		} finally {
			sql("fe_reference", "DELETE FROM security_static_fieldmapping WHERE bb_fieldname='DESC_XD'");
			sql("fe_reference", "DELETE FROM security_info_fields WHERE bb_fieldname='DESC_XD'");
			sql("fe_reference", "DELETE FROM security_info WHERE name='XD3 Comdty'");
		}
	}
}
