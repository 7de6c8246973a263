/*
 * Wraps one String, set at construction and kept as given, null included.
 */
package com.fe;

public class ValueObject {

	private String value;

	public ValueObject(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
