/*
 * Reads an .xls workbook sheet by sheet and feeds it to two listeners. For each sheet it takes a
 * date from the top-left cell, commodity names from row 0 and contract titles from row 1 (both
 * from column 2 on), and lets the sheet listener accept or skip the sheet. In an accepted sheet,
 * each row from index 3 on becomes a map from commodity name to Contract. That map goes with the
 * row's column-0 text to the row listener, which can stop that sheet early. sheetsBegin gets every
 * sheet name before the loop, and sheetsEnd runs after it.
 */
package com.fe.xls.current;

import com.fe.data.Contract;
import com.fe.xls.listener.CurrentSheetListener;
import com.fe.xls.listener.CurrentStrategyRowListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSCurrentStrategyReader {
	private File file = null;

	private int sheetscount = 0;

	/**
	 * Every position here is a zero-based POI index, so row 1 is the spreadsheet's second row.
	 */
	private static int CONTRACT_TITLE_ROW = 1;

	private static int COMMODITYNAME_ROW = 0;

	private static int CONTRACT_TITLE_CELL_START_AT = 2;

	private static int COMMODITYNAME_CELL_START_AT = 2;

	private static int CONTRACT_FIELD_CELL = 0;

	private static int DATA_ROW_START_AT = 3;

	private static int CURRENT_DATE_ROW = 0;

	private static int CURRENT_DATE_COL = 0;

	private Logger log = Logger.getLogger(XLSCurrentStrategyReader.class);

	public XLSCurrentStrategyReader(File file) {
		this.file = file;
	}

	public void processFile(CurrentSheetListener sheetListener, CurrentStrategyRowListener rowListener) throws Exception {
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
			Date currentDate = getCurrentDate(sheet);
			Vector contractsTitles = getContractTitles(sheet);
			Vector commodityNames = getCommodityNames(sheet);

			log.debug("currrent :" + currentDate);

			// check header integrity
			boolean flag = false;
			// Title and name rows of unequal width end the loop for this and every later sheet;
			// sheetsEnd is still called.
			if (contractsTitles.size() != commodityNames.size()) {
				i = wb.getNumberOfSheets();
				flag = true;
			}

			// flag short-circuits this test, because i now equals the sheet count and
			// getSheetName(i) would be out of range. The listener may receive a null date.
			if (!flag && sheetListener.excecute(currentDate, wb.getSheetName(i), contractsTitles, i)) {

				for (int j = DATA_ROW_START_AT; j <= sheet.getLastRowNum(); j++) {
					HSSFRow row = sheet.getRow(j);
					// A blank row has no row object: it is read as an empty row.
					if (row == null) row = sheet.createRow(j);

					HSSFCell cellField = row.getCell(CONTRACT_FIELD_CELL);
					String contractField = null;

					// Only text in column 0 is kept. A cell that cannot be read as a string
					// throws, that is swallowed, and the row is still passed on with a null field.
					if (cellField != null) {
						try {
							contractField = cellField.getStringCellValue();
						}
						catch (Exception e) {}
					}

					TreeMap contracts = getContracts(row, contractsTitles, commodityNames, currentDate);

					// False pushes j past the last row and ends only this sheet; later sheets are
					// still offered to the sheet listener.
					if (!rowListener.excecuteContinue(wb.getSheetName(i), contractField, contracts, j)) {
						j = sheet.getLastRowNum() + 1;
					}
				}

			}

		}

		sheetListener.sheetsEnd();
		inp.close();
	}

	/**
	 * The column bound is the smaller of getLastCellNum and 2 plus the title count, so 4 titles
	 * with getLastCellNum 10 cover columns 2 to 5. processFile calls this only when titles and
	 * names are the same size, so the name lookup at the same offset stays in range. Keys are
	 * commodity names: iteration is alphabetical, and a repeated name keeps the later column's
	 * contract.
	 */
	private TreeMap<String, Contract> getContracts(HSSFRow row, Vector contractTitles, Vector commodityNames, Date date) {
		TreeMap contracts = new TreeMap();

		int totalCells = (row.getLastCellNum() > (CONTRACT_TITLE_CELL_START_AT + contractTitles.size())) ? (CONTRACT_TITLE_CELL_START_AT + contractTitles.size()) : row
				.getLastCellNum();

		for (int k = CONTRACT_TITLE_CELL_START_AT; k < totalCells; k++) {
			Contract contract = null;
			HSSFCell cellContract = row.getCell(k);

			if (cellContract != null) {
				if (cellContract.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
					// Titles and names keep their columns' places; a column without either is left out.
					if (((k - CONTRACT_TITLE_CELL_START_AT) < contractTitles.size()) && (contractTitles.get(k - CONTRACT_TITLE_CELL_START_AT) != null)
							&& (commodityNames.get(k - CONTRACT_TITLE_CELL_START_AT) != null)) {
						contract = new Contract();
						contract.setCdate(date);
						contract.setName((String) contractTitles.get(k - CONTRACT_TITLE_CELL_START_AT));
						contract.setValue(cellContract.getNumericCellValue());

						contracts.put((String) commodityNames.get(k - CONTRACT_TITLE_CELL_START_AT), contract);
					}
				}
			}

		}

		return contracts;
	}

	/**
	 * Returns an empty Vector when row 1 is missing. Titles X in column 2 and Y in column 4 give
	 * [X, null, Y]; trailing non-text cells add nothing.
	 */
	private Vector getContractTitles(HSSFSheet sheet) throws Exception {
		Vector contractTitle = new Vector();
		HSSFRow row = sheet.getRow(CONTRACT_TITLE_ROW);
		for (int i = CONTRACT_TITLE_CELL_START_AT; row != null && i < row.getLastCellNum(); i++) {
			HSSFCell cell = row.getCell(i);
			if (cell != null) {
				if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
					// cells without a title leave null in their places
					contractTitle.setSize(i - CONTRACT_TITLE_CELL_START_AT);
					contractTitle.add(cell.getStringCellValue());
				}
			}
		}
		return contractTitle;
	}

	/**
	 * Builds the names from row 0 by the same padding rule. Its size must equal the title list's
	 * or processFile stops, so both rows must end their text cells in the same column.
	 */
	private Vector getCommodityNames(HSSFSheet sheet) throws Exception {
		Vector commodityNames = new Vector();
		HSSFRow row = sheet.getRow(COMMODITYNAME_ROW);
		for (int i = COMMODITYNAME_CELL_START_AT; row != null && i < row.getLastCellNum(); i++) {
			HSSFCell cell = row.getCell(i);
			if (cell != null) {
				if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
					commodityNames.setSize(i - COMMODITYNAME_CELL_START_AT);
					commodityNames.add(cell.getStringCellValue());
				}
			}
		}

		return commodityNames;
	}

	/**
	 * Text is parsed as day/month/two-digit year, and a parse failure throws out of processFile. A
	 * numeric cell is read as an Excel date. A missing cell or any other type gives null.
	 */
	private Date getCurrentDate(HSSFSheet sheet) throws Exception {
		Date currentDate = null;
		HSSFRow row = sheet.getRow(CURRENT_DATE_ROW);
		HSSFCell cell = row == null ? null : row.getCell(CURRENT_DATE_COL);

		if (cell != null) {
			if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
				String rawDate = cell.getStringCellValue();
				log.debug("raw date1:" + rawDate);
				SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yy");
				currentDate = fmt.parse(rawDate);
			}
			else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
				currentDate = cell.getDateCellValue();
			}
		}

		return currentDate;
	}

}
