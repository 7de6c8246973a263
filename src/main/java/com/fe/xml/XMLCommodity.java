package com.fe.xml;

import java.util.List;

public class XMLCommodity {

	public void setContracts(String contracts) {
		throw new UnsupportedOperationException("issue F");
	}

	public List getContractsAsList() {
		throw new UnsupportedOperationException("issue F");
	}
}
