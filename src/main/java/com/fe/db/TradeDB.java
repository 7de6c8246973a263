/*
 * Declares trade-data queries as abstract methods on SuperDB, each running on a Connection that
 * the caller passes in.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.List;

public abstract class TradeDB extends SuperDB {

	public abstract void createTable(Connection connection) throws Exception;

	public abstract List getAllCommodities(Connection connection)	throws Exception;

	public abstract List getAllUniqueAccounts(Connection connection)	throws Exception;

	public abstract List getUniqueContracts(Connection connection, String whereclause) throws Exception;

}
