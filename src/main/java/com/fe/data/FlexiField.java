package com.fe.data;

/** A user-defined field of a reference table. */
public class FlexiField {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
