/*
 * Maps each of LuceneCrawler's four table names to a key query and a set of word queries. The
 * reference database is named by db_bbsync_name, and fundamental tickers also read from
 * db_fundamental.
 */
package com.fe.lucene;

import com.fe.Config;

/**
 * The token collector of each index: where its keys are listed and which rows hold the words of a
 * key (the reference tables and their flexi data; fundamental tickers are the commodities of the
 * fundamental database).
 */
public class TokenCollectorFactory {

	/** The collector of the record's table, or null when the table has no index. */
	public static TokenCollector getTokenCollector(TickerIndexRecord record) {
		String reference = Config.getString("db_bbsync_name");
		String table = record.getTablename();
		// Calling equals on the constant keeps a null table from throwing; such a table falls
		// through to null.
		if (LuceneCrawler.INDEX_TABLE_SECURITY.equals(table))
			return new TokenCollector(reference, "SELECT name FROM security_info", new String[][] {
					{ reference, "SELECT name FROM security_info WHERE name=?" },
					{ reference, "SELECT f.value FROM security_info_fields f JOIN security_info s ON s.id=f.security_id WHERE s.name=?" },
					{ reference, "SELECT value FROM security_flexi_data WHERE ticker=?" } });
		if (LuceneCrawler.INDEX_TABLE_COMMODITY.equals(table))
			return new TokenCollector(reference, "SELECT commodity FROM commodity_info", new String[][] {
					{ reference, "SELECT * FROM commodity_info WHERE commodity=?" },
					{ reference, "SELECT value FROM commodity_flexi_data WHERE commodity=?" } });
		if (LuceneCrawler.INDEX_TABLE_CONTRACT.equals(table))
			return new TokenCollector(reference, "SELECT name FROM contract_info", new String[][] {
					{ reference, "SELECT name, commodity_specify FROM contract_info WHERE name=?" },
					{ reference, "SELECT f.value FROM contract_info_fields f JOIN contract_info c ON c.id=f.contract_id WHERE c.name=?" } });
		if (LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR.equals(table)) {
			String fundamental = Config.getString("db_fundamental");
			// The keys and the asset_master words come from the fundamental database, and the
			// flexi words come from the reference database, each query on its own connection.
			return new TokenCollector(fundamental, "SELECT DISTINCT commodity FROM asset_master", new String[][] {
					{ fundamental, "SELECT commodity, commodity_fieldoriginal FROM asset_master WHERE commodity=?" },
					{ reference, "SELECT value FROM fundamental_flexi_data WHERE ticker=?" } });
		}
		return null;
	}
}
