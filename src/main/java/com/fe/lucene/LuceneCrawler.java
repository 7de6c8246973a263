/*
 * crawl and index both run the collector and hand its key-to-words map to MyIndexer. crawl does
 * this for every key with create set to true, and index does it for one key with create set to
 * false.
 */
package com.fe.lucene;

import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Fills the search index of one table with the words its token collector gathers for each key.
 * main builds the whole index, all four tables.
 */
public class LuceneCrawler {
	public static String INDEX_TABLE_SECURITY = "security";
	public static String INDEX_TABLE_COMMODITY = "commodity";
	public static String INDEX_TABLE_CONTRACT = "contract";
	public static String INDEX_TABLE_FUNDAMENTAL_TICKR = "fundamental_ticker";

	private static Logger log = Logger.getLogger(LuceneCrawler.class);

	private String indexTable;
	private TokenCollector collector;

	public LuceneCrawler(String indexTable) {
		this.indexTable = indexTable;
		TickerIndexRecord rec = new TickerIndexRecord();
		rec.setTablename(indexTable);
		// The factory returns null unless indexTable is one of the four constants, so only those
		// tables can be crawled or indexed.
		collector = TokenCollectorFactory.getTokenCollector(rec);
	}

	/** (Re)indexes the record of the key. */
	public void index(String key) throws Exception {
		// A key with no rows collects to an empty string, which MyIndexer treats as a delete of
		// that key's document.
		new MyIndexer(indexTable).write(collector.collect(Collections.singletonList(key)), false);
	}

	/** Indexes every record of the table afresh. */
	public void crawl() throws Exception {
		new MyIndexer(indexTable).write(collector.collect(collector.keys()), true);
		log.info("indexed " + indexTable);
	}

	public static void main(String[] args) throws Exception {
		String[] tables = { INDEX_TABLE_SECURITY, INDEX_TABLE_COMMODITY, INDEX_TABLE_CONTRACT, INDEX_TABLE_FUNDAMENTAL_TICKR };
		// The tables run one after another, and an exception in one table stops the rest.
		for (int i = 0; i < tables.length; i++)
			new LuceneCrawler(tables[i]).crawl();
	}
}
