/*
 * Current import for category allocation, reading the db_allocation and folder_allocation_current
 * keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentStrgyAllocationData extends CurrentData {

	public CurrentStrgyAllocationData(MigrationMgmt mgmt) {
		super(mgmt, "allocation");
	}
}
