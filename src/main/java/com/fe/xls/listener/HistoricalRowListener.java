/*
 * Row callback given the sheet name, a date, the contracts and the row index; it returns a
 * boolean.
 */
package com.fe.xls.listener;

import java.util.Date;
import java.util.Vector;

public interface HistoricalRowListener {
	public boolean excecuteContinue(String sheetName, Date date, Vector contracts, int row) throws Exception;
}
