/*
 * Exercises the iexec, rfunction and trading database classes and SuperDB's connection handling
 * directly over JDBC. Each test connects, works on rows with distinctive names, and removes them
 * in a finally block before closing, so a failed assertion leaves no data behind. The run helpers
 * execute one parameterised statement on either a SuperDB's current connection or a raw one. The
 * pooled-connection test swaps SuperDB's global registry and pool flag and restores both at the
 * end.
 */
package com.fe.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fe.lucene.LuceneCrawler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/** S10: the SQL Server classes that nothing in the tree calls yet, on the H2 stand-in. */
public class SqlServerClassesTest {

	private static void run(SuperDB db, String sql, Object... params) throws Exception {
		// Uses whatever connection the SuperDB holds at that moment, so connectDB must already
		// have been called.
		run(db.connection(), sql, params);
	}

	private static void run(Connection con, String sql, Object... params) throws Exception {
		PreparedStatement stmt = con.prepareStatement(sql);
		// JDBC parameters are numbered from 1, so array index i binds to position i + 1.
		for (int i = 0; i < params.length; i++)
			stmt.setObject(i + 1, params[i]);
		stmt.execute();
		stmt.close();
	}

	private static Map param(String strategy, String contract, String placeholder, String value) {
		// One ie_parameter row, keyed by its column names.
		Map param = new HashMap();
		param.put("strategy_name", strategy);
		param.put("contract", contract);
		param.put("placeholder", placeholder);
		param.put("value", value);
		return param;
	}

	@Test
	public void strategiesFoldersAndParameters() throws Exception {
		IExecDB db = SuperDB.getIExcecDB();
		db.connectDB("fe_iexec");
		try {
			int folder = db.createFolder("xlFolder", "xlGroup");
			assertEquals(folder, db.getFolderID("xlFolder"));
			assertEquals("xlFolder", db.getFolderName(folder));
			// The folder is created in one group and moved to another, where listOfFolders must
			// then find it.
			db.moveFolder(folder, "xlGroup2");
			assertEquals("xlFolder", ((Map) db.listOfFolders("xlGroup2").get(0)).get("folder_name"));

			int parent = db.createStrategy(folder, "xlParent", "xlParent.xml");
			int child = db.createChildStrategy("xlParent", "xlChild");
			assertTrue(db.isParent("xlParent"));
			// After the rename, the old name is no longer a parent and the child's parent_strategy
			// reads the new name, so the rename also updates children.
			db.renameParentStrategy(parent, "xlRenamed", "xlRenamed.xml", "xlParent");
			assertFalse(db.isParent("xlParent"));
			assertEquals("xlRenamed", db.getStrategy(child).get("parent_strategy"));
			assertEquals("xlFolder", db.getStrategy(parent).get("folder_name"));
			assertEquals("xlRenamed.xml", db.getStrategy("xlRenamed").get("file_name"));

			ArrayList<Map> params = new ArrayList<Map>(Arrays.asList(param("xlRenamed", "Default", "lots", "1"),
					param("xlRenamed", "Default", "stop", "2"), param("xlRenamed", "XLZ4", "stop", "5")));
			db.addParameters(params, "xlRenamed");
			// Both sides go through a TreeSet, so the check does not depend on the order the
			// contracts come back in.
			assertEquals(new Vector(Arrays.asList("Default", "XLZ4")), new Vector(new java.util.TreeSet(db.getUniqueContracts("xlRenamed"))));
			// Only XLZ4's own row is returned; the Default values are not merged in.
			assertEquals(Collections.singletonMap("stop", "5"), db.getParameterValues("xlRenamed", "XLZ4"));
			db.removeContract("xlRenamed", "XLZ4");
			assertEquals(Arrays.asList("Default"), db.getUniqueContracts("xlRenamed"));
		} finally {
			// Parameters go first, then strategies, then the folder they belong to.
			run(db, "DELETE FROM ie_parameter WHERE strategy_name=?", "xlRenamed");
			run(db, "DELETE FROM ie_strategy WHERE strategy_name IN (?,?)", "xlRenamed", "xlChild");
			run(db, "DELETE FROM ie_folder WHERE folder_name=?", "xlFolder");
			db.closeDB();
		}
	}

	@Test
	public void treesAndUniqueParametersOfTwoCommodities() throws Exception {
		IExecDB db = SuperDB.getIExcecDB();
		db.connectDB("fe_iexec");
		LocalDate workDay = LocalDate.now().minusDays(1);
		// Steps back to the previous weekday, skipping Saturday and Sunday (getValue 6 and 7); a
		// Monday run therefore uses the Friday.
		while (workDay.getDayOfWeek().getValue() > 5)
			workDay = workDay.minusDays(1);
		try {
			run(db, "INSERT INTO commodityRef VALUES ('XA',2),('XB',1)");
			run(db, "INSERT INTO tblContractAllocation VALUES ('XAF5','XA',?,2025,1),('XBF5','XB',?,2025,1),('XAZ4','XA',?,2024,12),('XAG5','XA',?,2025,2)",
					workDay, workDay, workDay, workDay.minusDays(7));
			// XA is stored with 2 and XB with 1, and XB comes first, so the tree is ordered by
			// that column.
			assertEquals(Arrays.asList("XB", "XA"), db.getCommodityTree());
			// XAG5, allocated a week before the others, is absent; XAZ4 is listed before XAF5.
			assertEquals("[{contract=XAZ4, commodity=XA}, {contract=XAF5, commodity=XA}, {contract=XBF5, commodity=XB}]", db.getContractTree().toString());

			// an empty contract value falls back to the Default contract's
			run(db, "INSERT INTO ie_parameter VALUES ('xlUnique','Default','lots','1'),('xlUnique','Default','stop','2'),('xlUnique','XAZ4','lots',''),('xlUnique','XAZ4','stop','5')");
			// XAZ4's empty lots falls back to Default's 1, while its own stop of 5 stays.
			assertEquals(new TreeMap(Map.of("lots", "1", "stop", "5")), new TreeMap(db.getParameterValuesUnique("xlUnique", "XAZ4")));
		} finally {
			run(db, "DELETE FROM commodityRef WHERE commodity IN ('XA','XB')");
			run(db, "DELETE FROM tblContractAllocation WHERE commodity IN ('XA','XB')");
			run(db, "DELETE FROM ie_parameter WHERE strategy_name='xlUnique'");
			db.closeDB();
		}
	}

	@Test
	public void tagsOfAnItemAreAddedListedAndRemoved() throws Exception {
		RFunctionDB db = SuperDB.getRFunctionDB();
		db.connectDB("fe_rfunction");
		int item = -713;
		try {
			// Tag names carry a thm- or usr- prefix; the theme lookups below return the name
			// without it.
			run(db, "INSERT INTO tags(tagname) VALUES (?),(?)", "thm-xlOil", "usr-xlAnn");
			Vector tags = db.getTagsDetails(new String[] { "thm-xlOil", "usr-xlAnn" });
			// The ids come back in the order the names were given: the theme first, then the user
			// tag.
			String theme = String.valueOf(((Map) tags.get(0)).get("id"));
			String user = String.valueOf(((Map) tags.get(1)).get("id"));
			assertTrue(db.getTags().containsAll(tags));

			db.updateTagIds4Item(item, new Vector(Arrays.asList(theme, user)), SchedulerDB.REMOVE_BEFORE_UPDATE);
			assertEquals(Arrays.asList(Integer.valueOf(theme), Integer.valueOf(user)), db.getTagIds4Item(item));
			assertEquals(Arrays.asList("xlOil"), db.getThemeNames4Item(item));
			assertEquals(Arrays.asList("xlOil"), db.getThemeTags(item));

			// replacing the tags of an item keeps its user tags
			db.updateItemTagIds(item, new ArrayList<Integer>());
			assertEquals(Arrays.asList(Integer.valueOf(user)), db.getTagIds4Item(item));
			db.removeTagIds4Item(item, Integer.parseInt(user));
			assertTrue(db.getTagIds4Item(item).isEmpty());
		} finally {
			run(db, "DELETE FROM function_tags WHERE function_id=?", item);
			run(db, "DELETE FROM tags WHERE tagname IN (?,?)", "thm-xlOil", "usr-xlAnn");
			db.closeDB();
		}
	}

	@Test
	public void tradingTablesAreCreatedInAnEmptyDatabase() throws Exception {
		MarketSuperDB db = new MarketSuperDB();
		// fe_xlempty starts with no tables, and both classes create theirs on this connection.
		db.connectDB("fe_xlempty");
		Connection con = db.connection();
		try {
			SuperDB.getTradeDB().createTable(con);
			new TransactionDB().createTable(con);
			// A second createTable on the same database must not fail once the table exists.
			new TransactionDB().createTable(con);
			run(con, "INSERT INTO tblTrading(cdate,qty,contract,price,account) VALUES ('2024-01-02',1,'XLZ4',70,'accxl')");
			run(con, "INSERT INTO trading(tdate,qty,contract,price,account) VALUES ('2024-01-02',1,'XLF5',70,'accxl'),('2024-01-03',2,'XLZ4',71,'accxl')");
			// XL comes from contracts XLZ4 and XLF5, although no commodity column is written.
			assertEquals(Arrays.asList("XL"), SuperDB.getTradeDB().getAllCommodities(con));
			// one entry per commodity
			assertEquals(Arrays.asList("XL"), new TransactionDB().getAllCommodities(con, null));
		} finally {
			// H2's DROP ALL OBJECTS DELETE FILES empties the database and removes its files, so
			// the next run starts from an empty database again.
			run(con, "DROP ALL OBJECTS DELETE FILES");
			db.closeDB();
		}
	}

	@Test
	public void aSecondProcessUsesADatabaseThisOneHolds() throws Exception {
		SuperDB held = new SuperDB();
		held.connectDB("fe_reference");
		try {
			// The crawler runs as a separate JVM with the same class path while this process keeps
			// fe_reference open; an exit code of 0 shows that it could use the database.
			Process crawler = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), LuceneCrawler.class.getName()).inheritIO().start();
			assertEquals(0, crawler.waitFor());
		} finally {
			held.closeDB();
		}
	}

	@Test
	public void aSecondConnectOnAnOpenInstanceKeepsItsConnection() throws Exception {
		SuperDB db = new SuperDB();
		db.connectDB("fe_iexec");
		Connection first = db.connection();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The second connectDB's output is captured and checked, and System.out is restored in
		// finally even if the call throws.
		System.setOut(new PrintStream(printed));
		try {
			db.connectDB("fe_iexec");
		} finally {
			System.setOut(out);
		}
		// The very same Connection object is kept; no new one is opened.
		assertSame(first, db.connection());
		db.closeDB();
		assertTrue(printed.toString(), printed.toString().contains("Reuse connection, Already connection is active"));
	}

	@Test
	public void pooledConnectionsAreCountedReportedAndKilled() throws Exception {
		// other tests' open connections leave the registry while killConnections runs
		List<SuperDB> others = new ArrayList<SuperDB>(SuperDB.getConnectionObjs());
		SuperDB.getConnectionObjs().removeAll(others);
		// The pool flag and the counters are global, so they are set and reset before anything
		// connects.
		SuperDB.CONNECTION_POOL_ACTIVE = true;
		SuperDB.connectionCountReset();
		SuperDB first = new SuperDB();
		SuperDB second = new SuperDB();
		try {
			first.connectDB("fe_iexec");
			second.connectDB("fe_iexec");
			// After two connects, every report reads 2: the total, the size, and the requested and
			// leased counts for the database.
			assertTrue(SuperDB.getConnectionCount(), SuperDB.getConnectionCount().startsWith("Total Conn:2 "));
			assertEquals("Size:2", SuperDB.getOpenedConnections());
			String status = SuperDB.getConnStatus();
			assertTrue(status, status.contains("Db:fe_iexec --->") && status.contains("Req Conn:2  Leased:2"));
			// The stack of where each connection was opened is kept, so this method's name appears
			// in it.
			assertTrue(SuperDB.collectStack4All().contains("SqlServerClassesTest.pooledConnectionsAreCountedReportedAndKilled"));

			// A few milliseconds pass so both connections have some age before killConnections(0),
			// which leaves both instances without a connection and the registry empty.
			Thread.sleep(5);
			SuperDB.killConnections(0);
			assertNull(first.connection());
			assertNull(second.connection());
			assertEquals("Size:0", SuperDB.getOpenedConnections());
		} finally {
			// Everything is closed before the other tests' connections are put back, so
			// closeAllConnections never touches them.
			SuperDB.CONNECTION_POOL_ACTIVE = false;
			first.closeDB();
			second.closeDB();
			SuperDB.closeAllConnections();
			SuperDB.getConnectionObjs().addAll(others);
		}
	}
}
