/*
 * Historical import for category tanker, reading the db_tanker and folder_tanker_historical keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalTankerData extends HistoricalData {

	public HistoricalTankerData(MigrationMgmt mgmt) {
		super(mgmt, "tanker");
	}
}
