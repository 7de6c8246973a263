/*
 * Callbacks of a workbook walk keyed by commodity: begin with the sheet names, a per-sheet call
 * returning a boolean, then end.
 */
package com.fe.xls.listener;

import java.util.Vector;

public interface HistoricalStrategySheetListener {
	public void sheetsBegin(String fileName, String[] sheetNames) throws Exception;
	public boolean excecute(String commodity, String sheetName, Vector titles, int sheetIndex) throws Exception;
	public void sheetsEnd() throws Exception;
}
