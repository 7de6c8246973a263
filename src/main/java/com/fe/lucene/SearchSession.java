package com.fe.lucene;

import java.util.Vector;

public class SearchSession {

	public SearchSession(MyIndexer indexer) {
		throw new UnsupportedOperationException("issue E");
	}

	public Vector results(String query, int start) throws Exception {
		throw new UnsupportedOperationException("issue E");
	}
}
