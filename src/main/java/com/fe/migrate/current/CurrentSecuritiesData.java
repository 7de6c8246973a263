/*
 * Current import for category securities, reading the db_securities and folder_securities_current
 * keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentSecuritiesData extends CurrentData {

	public CurrentSecuritiesData(MigrationMgmt mgmt) {
		super(mgmt, "securities");
	}
}
