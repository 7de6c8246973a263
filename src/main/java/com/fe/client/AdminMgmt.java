/*
 * Reads the market database's catalog metadata and groups column names under their table names,
 * using the connection key db_market from the configuration.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.db.SuperDB;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AdminMgmt {
	public static String LOGGED_IN_ATTRIBUTE = "adminLoggedIn";
	public static String LOGGED_IN_USERNAME = "adminUsername";
	/** Properties file of admin users: lower-case user name = PasswordService hash of the password. */
	public static String DB_USER_PROPERTY_FILE = Config.getString("db_user_property_file");

	private HttpServletRequest request = null;
	private Logger log = Logger.getLogger(AdminMgmt.class);

	public AdminMgmt(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * The structure of the market database: each table's name with its column names.
	 */
	public Map getMarketDBStruct() throws Exception {
		SuperDB db = new SuperDB();
		db.connectDB(Config.getString("db_market"));
		TreeMap struct = new TreeMap();
		// A null schema and '%' patterns take every table and column of the connection's current
		// catalog; JDBC orders the rows by table and column position, so each Vector keeps column
		// order.
		ResultSet rs = db.connection().getMetaData().getColumns(db.connection().getCatalog(), null, "%", "%");
		while (rs.next()) {
			// The TreeMap sorts table names; for example, rows (orders,id) and (orders,qty) yield
			// {orders=[id, qty]}.
			Vector columns = (Vector) struct.get(rs.getString("TABLE_NAME"));
			if (columns == null) {
				columns = new Vector();
				struct.put(rs.getString("TABLE_NAME"), columns);
			}
			columns.add(rs.getString("COLUMN_NAME"));
		}
		rs.close();
		db.closeDB();
		return struct;
	}
}
