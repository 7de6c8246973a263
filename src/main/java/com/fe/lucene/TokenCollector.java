/*
 * keys runs keysSQL on keysDB and takes the first column of each row. collect then runs every
 * query once per key on a single prepared statement and appends each non-null value to that key's
 * text.
 */
package com.fe.lucene;

import com.fe.db.SuperDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;

/**
 * Gathers the words of the records of one index: every value of the rows that each query (a
 * database and SQL with the key as its one parameter) finds for a key.
 */
public class TokenCollector {
	private String keysDB;
	private String keysSQL;
	private String[][] queries;

	public TokenCollector(String keysDB, String keysSQL, String[][] queries) {
		this.keysDB = keysDB;
		this.keysSQL = keysSQL;
		this.queries = queries;
	}

	/** The keys of all the records. */
	public List keys() throws Exception {
		SuperDB db = new SuperDB();
		db.connectDB(keysDB);
		List keys = new QueryRunner().query(db.connection(), keysSQL, new ColumnListHandler<Object>());
		db.closeDB();
		return keys;
	}

	/** The words of each key, by key. */
	public Map collect(List keys) throws Exception {
		Map words = new LinkedHashMap();
		for (Iterator it = keys.iterator(); it.hasNext();)
			words.put(String.valueOf(it.next()), "");
		for (int q = 0; q < queries.length; q++) {
			SuperDB db = new SuperDB();
			db.connectDB(queries[q][0]);
			// One connection and one statement serve each query, reused for every key.
			PreparedStatement stmt = db.connection().prepareStatement(queries[q][1]);
			for (Iterator it = words.entrySet().iterator(); it.hasNext();) {
				Map.Entry record = (Map.Entry) it.next();
				stmt.setString(1, (String) record.getKey());
				ResultSet rs = stmt.executeQuery();
				int columns = rs.getMetaData().getColumnCount();
				String text = (String) record.getValue();
				while (rs.next())
					for (int c = 1; c <= columns; c++)
						if (rs.getString(c) != null)
							text += " " + rs.getString(c);
				rs.close();
				// setValue changes the entry in place, which is allowed while the map is being
				// iterated.
				record.setValue(text);
			}
			stmt.close();
			db.closeDB();
		}
		return words;
	}
}
