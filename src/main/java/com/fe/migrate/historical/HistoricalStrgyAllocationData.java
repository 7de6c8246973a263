/*
 * Historical import for category allocation, reading the db_allocation and
 * folder_allocation_historical config keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalStrgyAllocationData extends HistoricalData {

	public HistoricalStrgyAllocationData(MigrationMgmt mgmt) {
		super(mgmt, "allocation");
	}
}
