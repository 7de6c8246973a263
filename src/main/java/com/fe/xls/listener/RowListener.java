/*
 * Callback given one row's date, its contracts and the row index; returns a boolean.
 */
package com.fe.xls.listener;

import java.util.Date;
import java.util.Vector;

public interface RowListener {
	public boolean excecute(Date date, Vector contracts, int row);
}
