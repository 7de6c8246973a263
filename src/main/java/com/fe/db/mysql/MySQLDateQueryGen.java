package com.fe.db.mysql;

public class MySQLDateQueryGen {

	public static String convertFromSQL(String dateQuery) {
		throw new UnsupportedOperationException("issue B");
	}
}
