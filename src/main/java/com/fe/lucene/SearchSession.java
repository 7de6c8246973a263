/*
 * Turns the query text into prefix clauses, all of them required, and returns the stored keys of
 * the matching documents in score order. It opens and closes its own reader on each call.
 */
package com.fe.lucene;

import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.ScoreDoc;

/**
 * A search of one index.
 */
public class SearchSession {
	private MyIndexer indexer;

	public SearchSession(MyIndexer indexer) {
		this.indexer = indexer;
	}

	/**
	 * The keys of the records that hold every word of the query, whole or as the start of a word,
	 * from the hit at start on.
	 */
	public Vector results(String query, int start) throws Exception {
		BooleanQuery.Builder words = new BooleanQuery.Builder();
		Analyzer analyzer = new StandardAnalyzer();
		// This is the same analyzer used at indexing, so query tokens are split and lowercased
		// like the indexed words; for example, "Crude Oi" becomes crude and oi.
		TokenStream tokens = analyzer.tokenStream(MyIndexer.WORDS, query);
		CharTermAttribute term = tokens.addAttribute(CharTermAttribute.class);
		tokens.reset();
		while (tokens.incrementToken())
			words.add(new PrefixQuery(new Term(MyIndexer.WORDS, term.toString())), BooleanClause.Occur.MUST);
		tokens.end();
		tokens.close();
		analyzer.close();

		IndexReader reader = DirectoryReader.open(indexer.getDirectory());
		IndexSearcher searcher = new IndexSearcher(reader);
		// Asking for as many hits as the index has documents lets paging by start see every match;
		// max keeps n at least 1 on an empty index.
		ScoreDoc[] hits = searcher.search(words.build(), Math.max(1, reader.maxDoc())).scoreDocs;
		Vector keys = new Vector();
		// A query with no tokens builds an empty BooleanQuery, which matches nothing, and a start
		// past the last hit also returns an empty Vector.
		for (int i = start; i < hits.length; i++)
			keys.add(searcher.doc(hits[i].doc).get(MyIndexer.KEY));
		reader.close();
		return keys;
	}
}
