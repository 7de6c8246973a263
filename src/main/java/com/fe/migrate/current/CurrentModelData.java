/*
 * Current import for category model, reading the db_model and folder_model_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentModelData extends CurrentData {

	public CurrentModelData(MigrationMgmt mgmt) {
		super(mgmt, "model");
	}
}
