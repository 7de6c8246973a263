/*
 * Historical import for category indicator, reading the db_indicator and
 * folder_indicator_historical config keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalStrgyIndicatorData extends HistoricalData {

	public HistoricalStrgyIndicatorData(MigrationMgmt mgmt) {
		super(mgmt, "indicator");
	}
}
