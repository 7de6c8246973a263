/*
 * Current import for category indicator, reading the db_indicator and folder_indicator_current
 * keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentStrgyIndicatorData extends CurrentData {

	public CurrentStrgyIndicatorData(MigrationMgmt mgmt) {
		super(mgmt, "indicator");
	}
}
