/*
 * Carries a user-defined field's id, table name and name; the id stays 0 until set, and
 * FlexiFieldDB's add and update operations take it.
 */
package com.fe.data;

/** A user-defined field of a reference table: its table and name. */
public class FlexiField {
	private long id;
	private String tablename;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
