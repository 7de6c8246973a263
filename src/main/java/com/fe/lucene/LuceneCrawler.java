package com.fe.lucene;

public class LuceneCrawler {
	public static String INDEX_TABLE_SECURITY = "security";
	public static String INDEX_TABLE_COMMODITY = "commodity";
	public static String INDEX_TABLE_CONTRACT = "contract";
	public static String INDEX_TABLE_FUNDAMENTAL_TICKR = "fundamental_ticker";

	public LuceneCrawler(String indexTable) {
		throw new UnsupportedOperationException("issue E");
	}

	public void index(String key) throws Exception {
		throw new UnsupportedOperationException("issue E");
	}
}
