/*
 * Current import for category strategy, reading the db_strategy and folder_strategy_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentStrgyContractData extends CurrentData {

	public CurrentStrgyContractData(MigrationMgmt mgmt) {
		super(mgmt, "strategy");
	}
}
