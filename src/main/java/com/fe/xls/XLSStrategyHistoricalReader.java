/*
 * Reads a workbook of historical strategy values sheet by sheet and hands each data row to
 * listener callbacks instead of returning results. Each sheet has a commodity row, a title row
 * naming one strategy per column from the third column on, and data rows below it with the date in
 * the first column. processFile drives the work: it announces all sheet names, asks the sheet
 * listener whether to read each sheet, then turns every data row into a vector of Contract values
 * for the row listener, which can stop that sheet early.
 */
package com.fe.xls;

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
	
	private  File file = null;
	/**
	 * Holds the sheet count of the last processFile run and stays 0 until one has run.
	 */
	private  int sheetscount = 0;
	/**
	 * Zero-based layout positions shared by every sheet: commodity row 0, title row 1, strategy
	 * columns from index 2, date in column 0, data from row 3.
	 */
	private static int STRATEGY_COMMODITY_ROW=0;
	private static int STRATEGY_TITLE_ROW=1;
	private static int STRATEGY_TITLE_CELL_START_AT=2;
	private static int STRATEGY_DATE_CELL=0;
	private static int DATA_ROW_START_AT=3;
	
	public XLSStrategyHistoricalReader(File file){
		super();
		this.file= file;
	}
	
	public void processFile(HistoricalStrategySheetListener sheetListener,HistoricalRowListener rowListener) throws Exception{	
		InputStream input = new FileInputStream (this.file);
		HSSFWorkbook wb = new HSSFWorkbook (input);
		sheetscount = wb.getNumberOfSheets();
		String [] sheetnames = new String [wb.getNumberOfSheets()];
		for (int i=0;i<wb.getNumberOfSheets();i++)
			sheetnames[i] = wb.getSheetName(i);
		sheetListener.sheetsBegin(file.getName(),sheetnames);
		
		for (int i=0;i<wb.getNumberOfSheets();i++){
			HSSFSheet sheet = wb.getSheetAt (i);
			String commodity = getCommodidty(sheet);
			Vector titles = getStrategyTitles(sheet);
			// A false answer skips all of this sheet's rows; the listener also receives the sheet
			// index.
			if (sheetListener.excecute(commodity,wb.getSheetName(i), titles,i)){
				for (int j=DATA_ROW_START_AT;j<=sheet.getLastRowNum();j++){
					HSSFRow xlrow = sheet.getRow(j);
					//a blank row has no row object: it is read as an empty row
					if (xlrow == null) xlrow = sheet.createRow(j);
					HSSFCell xlcell = xlrow.getCell(STRATEGY_DATE_CELL);
					Date date = null;
					if (xlcell != null) {
						try{
							// A text or other non-date cell throws here, and the row is then still
							// passed on with a null date.
							date = xlcell.getDateCellValue();
						}catch(Exception err){
						}
					}
					Vector strategies = getStrategies(xlrow, titles,date);
					// Returning false ends only this sheet's rows; the next sheet is still offered
					// to the sheet listener.
					if (!rowListener.excecuteContinue(wb.getSheetName(i), date,strategies,j)){
						//break the loop excecution
						j=sheet.getLastRowNum()+1;
					}
				}
			}
		}
		sheetListener.sheetsEnd();
		input.close();
		
	}
	public int getSheetscount() {
		return sheetscount;
	}	
	private Vector getStrategies(HSSFRow xlrow,Vector titles,Date date){
		Vector contracts = new Vector();
		// Reads no further than the last titled column or the row's last cell number, whichever is
		// lower; for example three titles and a last cell number of 10 give endCount 5, so columns
		// 2 to 4 are read.
		int endCount = xlrow.getLastCellNum() > (STRATEGY_TITLE_CELL_START_AT + titles.size()) ? STRATEGY_TITLE_CELL_START_AT + titles.size() : (int)xlrow.getLastCellNum();
		for (int j=STRATEGY_TITLE_CELL_START_AT;j< endCount;j++){
			HSSFCell xlcell = xlrow.getCell (j);
			if (xlcell!= null && xlcell.getCellType()== HSSFCell.CELL_TYPE_NUMERIC){
				// Only numeric cells under a non-null title become contracts, each named by its
				// title and dated with the row's date, which may be null.
				if ((j - STRATEGY_TITLE_CELL_START_AT) < titles.size() && titles.get(j - STRATEGY_TITLE_CELL_START_AT) != null ){
					Contract contract= new Contract();
					contract.setCdate(date);
					contract.setName((String)titles.get(j-STRATEGY_TITLE_CELL_START_AT));
					contract.setValue(xlcell.getNumericCellValue());
					contracts.add(contract);
				}
			}
		}
		return contracts;
	}
	
	/**
	 * Get comodity name
	 */
	private String getCommodidty(HSSFSheet sheet) {
		String commodity = null;
		boolean notSame = false;
		HSSFRow xlrow= sheet.getRow(STRATEGY_COMMODITY_ROW);
		for (int j=STRATEGY_TITLE_CELL_START_AT;xlrow != null && j<xlrow.getLastCellNum();j++){
			HSSFCell xlcell = xlrow.getCell (j);
			if (xlcell != null && xlcell.getCellType() == HSSFCell.CELL_TYPE_STRING && xlcell.getStringCellValue()!=null){
				if (commodity == null){
					commodity = xlcell.getStringCellValue();
				}else{
					if (!commodity.equals(xlcell.getStringCellValue())) notSame = true;
				}
			}
		}
		// Only string cells from the third column on count, and a name is returned only if they
		// all agree: A, A gives A while A, B gives null; a missing row or a row with no string
		// cell also gives null.
		if (notSame)commodity= null;
		return commodity;
	}

	/**
	 * Get Strategy Titles
	 * @throws Exception
	 */
	private Vector getStrategyTitles(HSSFSheet sheet) throws Exception{
		Vector titles = new Vector();
		HSSFRow xlrow=sheet.getRow(STRATEGY_TITLE_ROW);
		for (int j=STRATEGY_TITLE_CELL_START_AT;xlrow != null && j<xlrow.getLastCellNum();j++){
			HSSFCell xlcell = xlrow.getCell (j);
			if (xlcell != null && xlcell.getCellType() == HSSFCell.CELL_TYPE_STRING){
				//a title keeps its column's place: cells without a title leave null between
				titles.setSize(j-STRATEGY_TITLE_CELL_START_AT);
				titles.add(xlcell.getStringCellValue());
			}
		}
		// Titles in columns 2 and 4 give a vector of size 3 with null at index 1; columns after
		// the last title add no entries.
		return titles;
	}
}
