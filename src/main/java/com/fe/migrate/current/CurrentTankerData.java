/*
 * Current import for category tanker, reading the db_tanker and folder_tanker_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentTankerData extends CurrentData {

	public CurrentTankerData(MigrationMgmt mgmt) {
		super(mgmt, "tanker");
	}
}
