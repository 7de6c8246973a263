/*
 * Current import for category market, reading the db_market and folder_market_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentMarketData extends CurrentData {

	public CurrentMarketData(MigrationMgmt mgmt) {
		super(mgmt, "market");
	}
}
