/*
 * Historical import for category model, reading the db_model and folder_model_historical keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalModelData extends HistoricalData {

	public HistoricalModelData(MigrationMgmt mgmt) {
		super(mgmt, "model");
	}
}
