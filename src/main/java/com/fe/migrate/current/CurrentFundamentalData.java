/*
 * Current import for category fundamental, reading the db_fundamental and
 * folder_fundamental_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentFundamentalData extends CurrentData {

	public CurrentFundamentalData(MigrationMgmt mgmt) {
		super(mgmt, "fundamental");
	}
}
