/*
 * Callback given a sheet's name and position; returns a boolean and may throw.
 */
package com.fe.xls.listener;

public interface SheetListener {
	public boolean excecute(String sheetName, int sheetPosition) throws Exception;
}
