/*
 * Writes a key-to-words map into a table's folder with one IndexWriter per call, closed at the end
 * of the call, which commits the changes. Keys are matched exactly, and words are analyzed with
 * StandardAnalyzer, the same analyzer SearchSession uses for queries.
 */
package com.fe.lucene;

import com.fe.Config;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * The Lucene index of one table, in its own folder under lucene_index_folder: a document per
 * record, its key stored and its words searchable.
 */
public class MyIndexer {
	static final String KEY = "key";
	static final String WORDS = "words";

	private Directory directory;

	public MyIndexer(String indexTable) throws IOException {
		directory = FSDirectory.open(Paths.get(Config.getString("lucene_index_folder"), indexTable));
	}

	public Directory getDirectory() {
		return directory;
	}

	/**
	 * Puts the words of each key (key to words) in place of its document; a key without words
	 * leaves the index. create starts the index afresh.
	 */
	public void write(Map records, boolean create) throws IOException {
		IndexWriterConfig config = new IndexWriterConfig(new StandardAnalyzer());
		// CREATE drops every document already in the index; CREATE_OR_APPEND keeps them and
		// replaces only the keys it is given.
		config.setOpenMode(create ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		IndexWriter writer = new IndexWriter(directory, config);
		for (Iterator it = records.entrySet().iterator(); it.hasNext();) {
			Map.Entry record = (Map.Entry) it.next();
			Term key = new Term(KEY, (String) record.getKey());
			String words = (String) record.getValue();
			// Example: collected words "" or " " trim to empty, so the key's document is removed,
			// while " CL Crude" is indexed.
			if (words.trim().equals("")) {
				writer.deleteDocuments(key);
				continue;
			}
			Document doc = new Document();
			// StringField keeps the key whole, so the Term that updateDocument and deleteDocuments
			// use matches it exactly.
			doc.add(new StringField(KEY, key.text(), Field.Store.YES));
			// The words are not stored, so only the key can be read back from a hit.
			doc.add(new TextField(WORDS, words, Field.Store.NO));
			writer.updateDocument(key, doc);
		}
		writer.close();
	}
}
