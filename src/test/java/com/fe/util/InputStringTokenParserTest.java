/*
 * Checks that free text is split on commas, line breaks, tabs and blanks, that empty tokens are
 * dropped and the rest lowercased, and that null input gives an empty list.
 */
package com.fe.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class InputStringTokenParserTest {

	@Test
	public void splitsOnCommasNewLinesAndBlanksInLowerCase() {
		assertEquals(Arrays.asList("cornxb", "wheatxb", "soyxb"),
				new InputStringTokenParser(" CornXB,,wheatXB\r\n\tsoyxb , ").parseFreeTextTokensLowerCase());
		assertEquals(0, new InputStringTokenParser(null).parseFreeTextTokensLowerCase().size());
	}
}
