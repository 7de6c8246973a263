package com.fe.connectbl;

import com.fe.client.MigrationMgmt;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ConnectBloomberg {

	public ConnectBloomberg(List securities, String datefrom, String dateto, String field, String sector, MigrationMgmt mgmt) {
		throw new UnsupportedOperationException("issue F");
	}

	public ConnectBloomberg(String field, String datefrom, String dateto, List securities, String sector, MigrationMgmt mgmt) {
		throw new UnsupportedOperationException("issue F");
	}

	public Vector getData() throws Exception {
		throw new UnsupportedOperationException("issue F");
	}

	public Collection getUniqueDates() throws Exception {
		throw new UnsupportedOperationException("issue F");
	}
}
