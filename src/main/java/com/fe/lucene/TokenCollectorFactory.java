package com.fe.lucene;

public class TokenCollectorFactory {

	public static Object getTokenCollector(TickerIndexRecord record) {
		throw new UnsupportedOperationException("issue E");
	}
}
