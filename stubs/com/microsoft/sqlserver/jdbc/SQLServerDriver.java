/*
 * Stand-in for the SQL Server JDBC driver: SQL Server can't be had here. It takes the jdbc:sqlserver: URLs
 * that SuperDB and MarketSuperDB build and opens the H2 database of their databaseName under data/h2, in
 * MSSQLServer mode, shared with other processes (AUTO_SERVER), running schema/<name without fe_>-h2.sql at
 * connect where the classpath has it. It hands H2 the SQL as given, but for the SQL Server forms that the
 * given SQL sends and H2 rejects, rewritten to H2's own:
 * - IF NOT EXISTS (select ... sysobjects ...) BEGIN CREATE TABLE t (...) END, its computed columns
 *   "c AS (expression)" made VARCHAR columns generated from the expression;
 * - convert(varchar, x, 106), SQL Server's "dd mon yyyy", and convert(date, x, style), a plain cast;
 * - a column alias in single quotes, AS 'alias'.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {
	private static final Pattern DATABASE = Pattern.compile("(?i);databaseName=([^;]+)");
	private static final Pattern CREATE_IF_NOT_EXISTS = Pattern
			.compile("(?is)\\s*IF\\s+NOT\\s+EXISTS\\s*\\(\\s*select\\b.*?\\bsysobjects\\b.*?\\)\\s*BEGIN\\s+CREATE\\s+TABLE\\s+(.*?)\\s*END\\s*");
	private static final Pattern COMPUTED_COLUMN = Pattern.compile("(?i)(\\w+)\\s+AS\\s*\\(");
	private static final Pattern CONVERT_106 = Pattern.compile("(?i)\\bconvert\\s*\\(\\s*varchar\\s*,\\s*(.+?)\\s*,\\s*106\\s*\\)");
	private static final Pattern CONVERT_DATE = Pattern.compile("(?i)\\bconvert\\s*\\(\\s*date\\s*,\\s*(.+?)\\s*,\\s*\\d+\\s*\\)");
	private static final Pattern QUOTED_ALIAS = Pattern.compile("(?i)\\bAS\\s+'([^']*)'");

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The info properties, such as user and password, are ignored and H2 gets empty ones, whereas
	 * Microsoft's driver takes its login from them.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Matcher database = DATABASE.matcher(url);
		String name = database.find() ? database.group(1) : "master";
		String schema = "schema/" + name.replaceFirst("^fe_", "") + "-h2.sql";
		String h2 = "jdbc:h2:./data/h2/" + name + ";MODE=MSSQLServer;IGNORECASE=TRUE;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
				+ ";NON_KEYWORDS=VALUE;IGNORE_CATALOGS=TRUE;AUTO_SERVER=TRUE"
				+ (SQLServerDriver.class.getClassLoader().getResource(schema) == null ? "" : ";INIT=RUNSCRIPT FROM 'classpath:" + schema + "'");
		return (Connection) rewriting(Connection.class, new org.h2.Driver().connect(h2, new Properties()));
	}

	/** The H2 object behind a proxy of its type that rewrites the SQL it prepares or executes, and the same for the statements it makes. */
	private static Object rewriting(Class type, Object h2) {
		return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			String call = method.getName();
			if (args != null && args[0] instanceof String && (call.startsWith("prepare") || call.startsWith("execute") || call.equals("addBatch")))
				args[0] = toH2((String) args[0]);
			try {
				Object result = method.invoke(h2, args);
				return Statement.class.isAssignableFrom(method.getReturnType()) ? rewriting(method.getReturnType(), result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static String toH2(String sql) {
		Matcher create = CREATE_IF_NOT_EXISTS.matcher(sql);
		if (create.matches())
			sql = "CREATE TABLE IF NOT EXISTS " + COMPUTED_COLUMN.matcher(create.group(1)).replaceAll("$1 VARCHAR GENERATED ALWAYS AS (");
		sql = CONVERT_106.matcher(sql).replaceAll("FORMATDATETIME($1, 'dd MMM yyyy', 'en')");
		sql = CONVERT_DATE.matcher(sql).replaceAll("CAST($1 AS DATE)");
		return QUOTED_ALIAS.matcher(sql).replaceAll("AS \"$1\"");
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver:");
	}

	/**
	 * Always an empty array, unlike Microsoft's driver, which describes its connection properties.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Reports false where Microsoft's driver reports true.
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * Always throws, whereas Microsoft's driver returns its logger.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
