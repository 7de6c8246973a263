package com.fe.lucene;

public class TickerIndexRecord {

	public void setTablename(String tablename) {
		throw new UnsupportedOperationException("issue E");
	}
}
