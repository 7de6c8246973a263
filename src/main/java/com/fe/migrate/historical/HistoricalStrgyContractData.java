/*
 * Historical import for category strategy, reading the db_strategy and folder_strategy_historical
 * keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalStrgyContractData extends HistoricalData {

	public HistoricalStrgyContractData(MigrationMgmt mgmt) {
		super(mgmt, "strategy");
	}
}
