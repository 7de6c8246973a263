/*
 * Reads an .xls workbook of strategy series and feeds it to two listeners. For each sheet it takes
 * a commodity from row 0 and strategy titles from row 1 (from column 2 on), and lets the sheet
 * listener accept or skip the sheet. In an accepted sheet, each row from index 3 on yields its
 * column-0 date and a list of Contracts for the row listener; a false reply ends that sheet.
 * sheetsBegin gets all sheet names first, and sheetsEnd runs after the last sheet.
 */
package com.fe.xls.historical;

import com.fe.data.Contract;
import com.fe.xls.listener.HistoricalRowListener;
import com.fe.xls.listener.HistoricalStrategySheetListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSStrategyHistoricalReader {
	private File file = null;

	/**
	 * Set by processFile and read through getSheetscount; it stays 0 until a workbook has been
	 * opened.
	 */
	private int sheetscount = 0;

	private static int STRATEGY_COMMODITY_ROW = 0;

	private static int STRATEGY_TITLE_ROW = 1;

	private static int STRATEGY_TITLE_CELL_START_AT = 2;

	private static int STRATEGY_DATE_CELL = 0;

	private static int DATA_ROW_START_AT = 3;

	public XLSStrategyHistoricalReader(File file) {
		this.file = file;
	}

	public void processFile(HistoricalStrategySheetListener sheetListener, HistoricalRowListener rowListener) throws Exception {
		try {
			InputStream inp = new FileInputStream(file);

			HSSFWorkbook wb = new HSSFWorkbook(inp);

			sheetscount = wb.getNumberOfSheets();
			String sheetNames[] = new String[wb.getNumberOfSheets()];

			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				sheetNames[i] = wb.getSheetName(i);
			}

			sheetListener.sheetsBegin(file.getName(), sheetNames);

			for (int i = 0; i < wb.getNumberOfSheets(); i++) {

				HSSFSheet sheet = wb.getSheetAt(i);

				String commodity = getCommodidty(sheet);

				Vector strategyTitles = getStrategyTitles(sheet);

				if (sheetListener.excecute(commodity, wb.getSheetName(i), strategyTitles, i)) {
					for (int j = DATA_ROW_START_AT; j <= sheet.getLastRowNum(); j++) {
						HSSFRow row = sheet.getRow(j);
						// A blank row has no row object: it is read as an empty row.
						if (row == null) row = sheet.createRow(j);

						HSSFCell cellDate = row.getCell(STRATEGY_DATE_CELL);
						Date date = null;

						// A cell that cannot be read as a date throws, that is swallowed, and the
						// row is still passed on with a null date.
						if (cellDate != null) {
							try {
								date = cellDate.getDateCellValue();
							}
							catch (Exception e) {}
						}

						Vector vListContracts = getStrategies(row, strategyTitles, date);

						// False ends only this sheet's rows; later sheets are still offered.
						if (!rowListener.excecuteContinue(wb.getSheetName(i), date, vListContracts, j)) {
							j = sheet.getLastRowNum() + 1;
						}
					}
				}
			}

			sheetListener.sheetsEnd();
			inp.close();
		}
		catch (Exception e) {
			throw e;
		}

	}

	public int getSheetscount() {
		return sheetscount;
	}

	/**
	 * Returns contracts in column order. Titles are looked up by position; columns without a
	 * title and non-numeric cells are left out.
	 */
	private Vector getStrategies(HSSFRow row, Vector strategyTitles, Date date) {
		Vector strategies = new Vector();
		// Caps the columns at 2 plus the title count, so 3 titles with getLastCellNum 9 give
		// columns 2 to 4.
		int totalCells = (row.getLastCellNum() > (STRATEGY_TITLE_CELL_START_AT + strategyTitles.size())) ? (STRATEGY_TITLE_CELL_START_AT + strategyTitles.size())
				: row.getLastCellNum();

		for (int k = STRATEGY_TITLE_CELL_START_AT; k < totalCells; k++) {
			Contract contract = null;
			HSSFCell cellContract = row.getCell(k);
			if (cellContract != null) {
				if (cellContract.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
					if (((k - STRATEGY_TITLE_CELL_START_AT) < strategyTitles.size())
							&& (strategyTitles.get(k - STRATEGY_TITLE_CELL_START_AT) != null)) {
						contract = new Contract();
						contract.setCdate(date);
						contract.setName((String) strategyTitles.get(k - STRATEGY_TITLE_CELL_START_AT));
						contract.setValue(cellContract.getNumericCellValue());
						// The list has no gaps, so when cells are skipped a Contract's index is
						// not its column offset; only its name ties it to a column.
						strategies.add(contract);
					}
				}
			}
		}
		return strategies;
	}

	/**
	 * Returns the first text cell in row 0 from column 2 on, untrimmed. It returns null when the
	 * row is missing or has no text cells.
	 */
	private String getCommodidty(HSSFSheet sheet) {
		String commodity = null;

		boolean conflictCommodities = false;

		HSSFRow row = sheet.getRow(STRATEGY_COMMODITY_ROW);

		for (int i = STRATEGY_TITLE_CELL_START_AT; row != null && i < row.getLastCellNum(); i++) {
			HSSFCell cell = row.getCell(i);
			if (cell != null) {
				if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
					if (cell.getStringCellValue() != null) {
						if (commodity == null) {
							commodity = cell.getStringCellValue();
						}
						else if (!commodity.trim().equals(cell.getStringCellValue())) {
						}
					}
				}
			}

		}

		if (conflictCommodities) {
			commodity = null;
		}

		return commodity;
	}

	/**
	 * Returns an empty Vector when row 1 is missing. Its size ends at the last text column, so
	 * getStrategies reads no column beyond it.
	 */
	private Vector getStrategyTitles(HSSFSheet sheet) throws Exception {
		Vector contractTitle = new Vector();
		HSSFRow row = sheet.getRow(STRATEGY_TITLE_ROW);
		for (int i = STRATEGY_TITLE_CELL_START_AT; row != null && i < row.getLastCellNum(); i++) {
			HSSFCell cell = row.getCell(i);
			if (cell != null) {
				if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
					// cells without a title leave null in their places
					contractTitle.setSize(i - STRATEGY_TITLE_CELL_START_AT);
					contractTitle.add(cell.getStringCellValue());
				}
			}
		}
		return contractTitle;
	}
}
