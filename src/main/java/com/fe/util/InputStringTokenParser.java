package com.fe.util;

import java.util.Vector;

public class InputStringTokenParser {
	private String text;

	public InputStringTokenParser(String text) {
		this.text = text;
	}

	public Vector parseFreeTextTokensLowerCase() {
		throw new UnsupportedOperationException("issue B");
	}
}
