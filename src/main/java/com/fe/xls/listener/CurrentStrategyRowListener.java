/*
 * Row callback given the sheet name, the field, a sorted contracts map and the row index; it
 * returns a boolean.
 */
package com.fe.xls.listener;

import java.util.TreeMap;

public interface CurrentStrategyRowListener {
	public boolean excecuteContinue(String sheetName, String field, TreeMap contracts, int row) throws Exception;
}
