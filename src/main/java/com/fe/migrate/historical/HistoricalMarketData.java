/*
 * Historical import for category market, reading the db_market and folder_market_historical keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalMarketData extends HistoricalData {

	public HistoricalMarketData(MigrationMgmt mgmt) {
		super(mgmt, "market");
	}
}
