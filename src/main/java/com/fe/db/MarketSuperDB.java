/*
 * Holds one SQL Server JDBC connection to a named database. The URL uses the server name and
 * market credentials read from Config, with port 1433 fixed.
 */
package com.fe.db;

import com.fe.Config;

import java.sql.Connection;
import java.sql.DriverManager;

public class MarketSuperDB {

	private Connection con = null;

	public MarketSuperDB() {
	}	

	public void connectDB(String dbName) throws Exception {
		String connectionUrl =
		"jdbc:sqlserver://"+Config.getString("db_server")+":1433" +";"+
		"databaseName="+dbName+";integratedSecurity=false;"+
		"user="+Config.getString("db_market_user")+";" +
		"password="+Config.getString("db_market_password") ;
		
		// Establish the connection.
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
	    con = DriverManager.getConnection(connectionUrl);			
	}	

	/**
	 * Returns null until connectDB succeeds.
	 */
	public Connection connection() {
		return con;
	}	

	/**
	 * Throws NullPointerException if connectDB never succeeded, because con is still null.
	 */
	public void closeDB() throws Exception {
		con.close();			
	}
}
