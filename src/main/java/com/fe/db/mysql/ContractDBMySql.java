/*
 * Reuses the SQL Server contract table code and changes only the date filter before contract
 * titles are listed.
 */
package com.fe.db.mysql;

import com.fe.db.sqlserver.ContractDBSQL;

import java.sql.Connection;
import java.util.List;

public class ContractDBMySql extends ContractDBSQL {

	public ContractDBMySql(String tablename) {
		super(tablename);
	}

	/** Callers hand in the SQL Server date filter the user typed. */
	public List getContractTitles(Connection conn,String dateQuery) throws Exception {
		// The parent's one-argument getContractTitles passes null here, which convertFromSQL
		// returns unchanged, so no WHERE clause is added.
		return super.getContractTitles(conn, MySQLDateQueryGen.convertFromSQL(dateQuery));
	}
}
