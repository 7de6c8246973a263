/*
 * Historical import for category fundamental, reading the db_fundamental and
 * folder_fundamental_historical keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalFundamentalData extends HistoricalData {

	public HistoricalFundamentalData(MigrationMgmt mgmt) {
		super(mgmt, "fundamental");
	}
}
