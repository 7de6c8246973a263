/*
 * Callbacks of a workbook walk: a begin call with the file and its sheet names, a per-sheet call
 * returning a boolean, and an end call.
 */
package com.fe.xls.listener;

import java.util.Date;
import java.util.Vector;

public interface CurrentSheetListener {
	public void sheetsBegin(String fileName, String[] sheetNames) throws Exception;
	public boolean excecute(Date date, String sheetName, Vector titles, int sheetIndex) throws Exception;
	public void sheetsEnd() throws Exception;
}
