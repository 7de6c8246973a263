package com.fe.lucene;

public class MyIndexer {

	public MyIndexer(String indexTable) {
		throw new UnsupportedOperationException("issue E");
	}
}
