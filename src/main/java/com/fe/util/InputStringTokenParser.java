/*
 * Keeps one piece of text and splits it on demand. Each call returns a new Vector, so the caller
 * owns the result.
 */
package com.fe.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits free text a user types (commodities, contracts) into tokens.
 */
public class InputStringTokenParser {
	private String text;

	public InputStringTokenParser(String text) {
		this.text = text;
	}

	/**
	 * The tokens of the text split on commas, new lines and blanks, in lower case, empties dropped;
	 * no text gives no tokens.
	 */
	public Vector parseFreeTextTokensLowerCase() {
		Vector tokens = new Vector();
		if (text == null)
			return tokens;
		// Runs of delimiters give no empty tokens: "CL1, cl2\nGC1" gives [cl1, cl2, gc1].
		// toLowerCase uses the default locale.
		StringTokenizer st = new StringTokenizer(text, ", \t\r\n");
		while (st.hasMoreTokens())
			tokens.add(st.nextToken().toLowerCase());
		return tokens;
	}
}
