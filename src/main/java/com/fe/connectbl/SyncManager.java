package com.fe.connectbl;

import com.fe.client.MigrationMgmt;

public class SyncManager extends Thread {

	public SyncManager(int ndays, MigrationMgmt mgmt, String mappingLoc, String db) {
		throw new UnsupportedOperationException("issue F");
	}

	public void setFilename(String filename) {
		throw new UnsupportedOperationException("issue F");
	}

	public void setUpdatesyncdate(boolean updatesyncdate) {
		throw new UnsupportedOperationException("issue F");
	}
}
