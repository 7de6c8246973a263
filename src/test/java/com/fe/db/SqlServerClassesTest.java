package com.fe.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** S10: the SQL Server classes that nothing in the tree calls yet, on the H2 stand-in. */
public class SqlServerClassesTest {

	private static void run(SuperDB db, String sql, Object... params) throws Exception {
		PreparedStatement stmt = db.connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			stmt.setObject(i + 1, params[i]);
		stmt.execute();
		stmt.close();
	}

	private static Map param(String strategy, String contract, String placeholder, String value) {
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
			db.moveFolder(folder, "xlGroup2");
			assertEquals("xlFolder", ((Map) db.listOfFolders("xlGroup2").get(0)).get("folder_name"));

			int parent = db.createStrategy(folder, "xlParent", "xlParent.xml");
			int child = db.createChildStrategy("xlParent", "xlChild");
			assertTrue(db.isParent("xlParent"));
			db.renameParentStrategy(parent, "xlRenamed", "xlRenamed.xml", "xlParent");
			assertFalse(db.isParent("xlParent"));
			assertEquals("xlRenamed", db.getStrategy(child).get("parent_strategy"));
			assertEquals("xlFolder", db.getStrategy(parent).get("folder_name"));
			assertEquals("xlRenamed.xml", db.getStrategy("xlRenamed").get("file_name"));

			ArrayList<Map> params = new ArrayList<Map>(Arrays.asList(param("xlRenamed", "Default", "lots", "1"),
					param("xlRenamed", "Default", "stop", "2"), param("xlRenamed", "XLZ4", "stop", "5")));
			db.addParameters(params, "xlRenamed");
			assertEquals(new Vector(Arrays.asList("Default", "XLZ4")), new Vector(new java.util.TreeSet(db.getUniqueContracts("xlRenamed"))));
			assertEquals(Collections.singletonMap("stop", "5"), db.getParameterValues("xlRenamed", "XLZ4"));
			db.removeContract("xlRenamed", "XLZ4");
			assertEquals(Arrays.asList("Default"), db.getUniqueContracts("xlRenamed"));
		} finally {
			run(db, "DELETE FROM ie_parameter WHERE strategy_name=?", "xlRenamed");
			run(db, "DELETE FROM ie_strategy WHERE strategy_name IN (?,?)", "xlRenamed", "xlChild");
			run(db, "DELETE FROM ie_folder WHERE folder_name=?", "xlFolder");
			db.closeDB();
		}
	}

	@Test
	public void tagsOfAnItemAreAddedListedAndRemoved() throws Exception {
		RFunctionDB db = SuperDB.getRFunctionDB();
		db.connectDB("fe_rfunction");
		int item = -713;
		try {
			run(db, "INSERT INTO tags(tagname) VALUES (?),(?)", "thm-xlOil", "usr-xlAnn");
			Vector tags = db.getTagsDetails(new String[] { "thm-xlOil", "usr-xlAnn" });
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
	public void commoditiesOfTheTransactions() throws Exception {
		SuperDB db = new SuperDB();
		db.connectDB("fe_trading");
		try {
			run(db, "INSERT INTO trading(tdate,qty,contract,price,account) VALUES ('2024-01-02',1,?,70,'accxl'),('2024-01-03',2,?,71,'accxl')",
					"XLZ4", "XLF5");
			List commodities = new TransactionDB().getAllCommodities(db.connection(), null);
			assertEquals(1, Collections.frequency(commodities, "XL"));
		} finally {
			run(db, "DELETE FROM trading WHERE account=?", "accxl");
			db.closeDB();
		}
	}

	@Test
	public void pooledConnectionsAreCountedReportedAndKilled() throws Exception {
		// other tests' open connections leave the registry while killConnections runs
		List<SuperDB> others = new ArrayList<SuperDB>(SuperDB.getConnectionObjs());
		SuperDB.getConnectionObjs().removeAll(others);
		SuperDB.CONNECTION_POOL_ACTIVE = true;
		SuperDB.connectionCountReset();
		SuperDB first = new SuperDB();
		SuperDB second = new SuperDB();
		try {
			first.connectDB("fe_iexec");
			second.connectDB("fe_iexec");
			assertTrue(SuperDB.getConnectionCount(), SuperDB.getConnectionCount().startsWith("Total Conn:2 "));
			assertEquals("Size:2", SuperDB.getOpenedConnections());
			String status = SuperDB.getConnStatus();
			assertTrue(status, status.contains("Db:fe_iexec --->") && status.contains("Leased:2"));
			assertTrue(SuperDB.collectStack4All().contains("SqlServerClassesTest.pooledConnectionsAreCountedReportedAndKilled"));

			Thread.sleep(5);
			SuperDB.killConnections(0);
			assertNull(first.connection());
			assertNull(second.connection());
			assertEquals("Size:0", SuperDB.getOpenedConnections());
		} finally {
			SuperDB.CONNECTION_POOL_ACTIVE = false;
			first.closeDB();
			second.closeDB();
			SuperDB.closeAllConnections();
			SuperDB.getConnectionObjs().addAll(others);
		}
	}
}
