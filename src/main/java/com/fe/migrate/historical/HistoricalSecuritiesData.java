/*
 * Historical import for category securities, reading the db_securities and
 * folder_securities_historical keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalSecuritiesData extends HistoricalData {

	public HistoricalSecuritiesData(MigrationMgmt mgmt) {
		super(mgmt, "securities");
	}
}
