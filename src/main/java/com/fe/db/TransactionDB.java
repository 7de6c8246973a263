/*
 * Creates the SQL Server trading table when it is missing and lists the distinct commodities in
 * it; both methods work on a Connection the caller supplies and leave it open.
 */
package com.fe.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

//various operations on transactions
public class TransactionDB {
	
	public TransactionDB() {
		super();
	}
	
	/**
	 * Can be run repeatedly: the IF NOT EXISTS check on sysobjects skips CREATE once a user table
	 * named trading exists. commodity is a computed column holding the first two characters of
	 * contract, so contract ABX1 gives AB.
	 */
	public void createTable(Connection connection) throws Exception {
		String sql="IF NOT EXISTS (select * from sysobjects where id = object_id('trading') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";		
		sql+="BEGIN ";		
		sql+="CREATE TABLE trading ( ";		
		sql+=" tdate datetime NOT NULL, ";		
		sql+=" qty numeric(18, 1) NOT NULL, ";		
		sql+=" contract varchar(50) NOT NULL, ";		
		sql+=" price numeric(20, 8) NOT NULL, ";		
		sql+=" account varchar(50) NOT NULL, ";		
		sql+=" reconciled bit NULL, ";
		sql+=" source varchar(50), ";
		sql+=" commodity  AS (left([contract],(2)))";
		sql+=") ";		
		sql+="END ";
		Statement stmt= connection.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	/**
	 * One entry per distinct commodity of the source's trades, of all trades when source is null or
	 * empty; an empty table gives an empty list.
	 */
	public List getAllCommodities(Connection connection, String source) throws Exception {
		Vector vec= new Vector();
		boolean bySource = source!=null && !source.equals("");
		// The source is bound as a parameter rather than concatenated into the SQL, and the WHERE
		// clause is added only when a parameter will be set.
		PreparedStatement stmt=connection.prepareStatement("SELECT distinct commodity FROM trading"+(bySource?" WHERE source=?":""));
		try {
			if(bySource)
				stmt.setString(1, source);
			ResultSet rs = stmt.executeQuery();
			while(rs.next()){
				vec.add(rs.getString("commodity"));
			}
			rs.close();
		} finally {
			// Under JDBC, closing a statement also closes its open ResultSet, so a failure while
			// reading rows still releases both.
			stmt.close();
		}
		return vec;
	}
	
}
