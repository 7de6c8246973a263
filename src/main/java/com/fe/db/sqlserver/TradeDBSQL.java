/*
 * SQL Server storage for trades. It creates the tblTrading table only when it is absent, and reads
 * distinct commodity, account and contract values from it. Each method uses a connection the
 * caller supplies, opens its own Statement, and closes that Statement in finally, so the
 * connection stays open.
 */
package com.fe.db.sqlserver;

import com.fe.db.TradeDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

public class TradeDBSQL extends TradeDB {
	
	public TradeDBSQL() {
		super();
	}
	
	public void createTable(Connection conn) throws Exception {
		// The IF NOT EXISTS check against sysobjects makes repeated calls harmless. commodity is a
		// computed column holding the first two characters of contract, so contract 'ABX1' gives
		// commodity 'AB'.
		String sql = 
		"IF NOT EXISTS (select * from sysobjects where id = object_id('tblTrading') and OBJECTPROPERTY(id, 'IsUserTable') = 1) " +
		"BEGIN " +
			"CREATE TABLE tblTrading ( " +
			" cdate datetime NOT NULL, " +
			" qty numeric(18, 1) NOT NULL, " +
			" contract varchar(50) NOT NULL, " +
			" price numeric(20, 8) NOT NULL, " +
			" account varchar(50) NOT NULL, " +
			" reconciled bit NULL, " +
			" source varchar(50), " +
			" commodity  AS (left([contract],(2)))" +
			") " +
		"END ";
		
		Statement stm = conn.createStatement();
		try {
			stm.execute(sql);
		} finally {
			stm.close();
		}
	}
	
	public List getAllCommodities(Connection conn) throws Exception {
		Vector v = new Vector();
		Statement stm = conn.createStatement();
		try {
			// Depends on the computed commodity column from createTable. There is one entry per
			// distinct value, with no ORDER BY, and the list is empty when the table has no rows.
			ResultSet rs = stm.executeQuery("SELECT distinct commodity FROM tblTrading");
			while (rs.next()) {
				v.add( rs.getString("commodity") );
			}
			rs.close();
		} finally {
			stm.close();
		}
		
		return v;
	}

	public List getAllUniqueAccounts(Connection conn) throws Exception {
		Vector v = new Vector();
		Statement stm = conn.createStatement();
		try {
			ResultSet rs = stm.executeQuery("SELECT distinct account FROM tblTrading");
			while (rs.next()) {
				v.add( rs.getString("account") );
			}
			rs.close();
		} finally {
			stm.close();
		}
		
		return v;
	}
	
	public List getUniqueContracts(Connection conn,String whereclause) throws Exception {
		Vector v = new Vector();
		Statement stm = conn.createStatement();
		try {
			// whereclause is appended verbatim after the table name, so it must carry its own
			// WHERE keyword. Null selects every row.
			ResultSet rs = stm.executeQuery("SELECT distinct contract FROM tblTrading "+(whereclause!=null?whereclause:""));
			while (rs.next()) {
				v.add( rs.getString("contract") );
			}
			rs.close();
		} finally {
			stm.close();
		}
		
		return v;
		
	}

}
