/*
 * Holds only the table name that TokenCollectorFactory reads to choose a collector.
 */
package com.fe.lucene;

/**
 * A record of a search index: the reference table (LuceneCrawler.INDEX_TABLE_*) it belongs to.
 */
public class TickerIndexRecord {
	private String tablename;

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
}
