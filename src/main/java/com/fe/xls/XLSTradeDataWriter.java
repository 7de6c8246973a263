/*
 * Builds an Excel workbook of trade data from the trading database and streams it as a download.
 * The constructor splits comma-separated commodity and account lists. process opens the database
 * once, makes one sheet per account, asks TradingMgmt for each sheet's SQL, and copies the result
 * set into the sheet with the column names as a header row. download sets the attachment headers,
 * runs process and writes the finished workbook to the response.
 */
package com.fe.xls;

import com.fe.Config;
import com.fe.client.TradingMgmt;
import com.fe.db.TradeDB;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 *  Helps create/write XL files with trade data
 */
public class XLSTradeDataWriter {

	private boolean isallcommodities=false;
	
	private Vector commodities=new Vector();
	private String dbname=Config.getString("db_trading_name");
	private String dquery=null;
	private String cquery=null;
	private String commquery=null;
	private Logger log=Logger.getLogger(XLSTradeDataWriter.class);
	/**
	 * Chooses the layout: null or "yes" means raw output with an extra Worksheet1 sheet; any other
	 * value means one open-position query per account.
	 */
	private String outputraw=null;
	private String source=null;
	private Vector accounts=new Vector();
	
	
	/**
	 * Constructs an XLSWriter object
	 * @param dquery
	 * @param cquery
	 * @param commodities
	 * @param commquery
	 * @param isallcommodities must be "true" to activate or null of false
	 */
	public XLSTradeDataWriter(String dquery,String cquery,String commodities, String commquery,String isallcommodities,String outputraw,String source,String accounts){
		if (isallcommodities!= null && isallcommodities.equalsIgnoreCase("true")){
			this.isallcommodities=true;
		}
		if (commodities!= null && !commodities.equals("")){
			StringTokenizer tk=new StringTokenizer(commodities,",");
			while (tk.hasMoreTokens()){
				this.commodities.add(tk.nextToken());
			}
		}
		this.commquery=commquery;
		this.dquery=dquery;
		this.cquery=cquery;
		this.outputraw=outputraw;
		this.source=source;
		
		// Each comma-separated account becomes one sheet name in process; the tokenizer drops
		// empty tokens between commas.
		StringTokenizer tk=new StringTokenizer(accounts,",");
		while (tk.hasMoreTokens()){
			this.accounts.add(tk.nextToken());
		}
	}

	
	private HSSFWorkbook process() throws Exception{
		TradeDB db=TradeDB.getTradeDB();
		db.connectDB(dbname);
		String query="";		
		HSSFWorkbook wb = new HSSFWorkbook ();
		/**
		 * create excel tabs based on user view need
		 */
		if (outputraw==null || outputraw.equalsIgnoreCase("yes")){
			// The extra sheet is appended to the accounts field itself, and in raw mode every
			// sheet, this one included, is filled from the same generateSQLXLQuery result.
			this.accounts.add("Worksheet1");
		}
		
		//create sheet tab based on account size
		for (int x=0; x<accounts.size(); x++){
			String sheetname=(String)accounts.get(x);
			if (outputraw!= null && !outputraw.equalsIgnoreCase("yes")){
				// The sheet name is passed as the account, so each sheet holds that account's open
				// positions.
				query=new TradingMgmt().generateOpenPositionQuery(this.dquery, this.cquery, commodities, this.commquery, isallcommodities,this.source,sheetname);
			}else{
				query=new TradingMgmt().generateSQLXLQuery(this.dquery,this.cquery, commodities, commquery, isallcommodities);
			}
			log.debug("Query:"+query);
		    HSSFSheet sheet = wb.createSheet(sheetname);		
			Statement st= db.connection().createStatement();
			ResultSet rs= st.executeQuery(query);
			int row=0;
			
	
	                
			ResultSetMetaData rsmd = rs.getMetaData();
			Vector mdata=new Vector();
			HSSFRow firstrow =sheet.createRow (row);
			for (int x1=0;x1 <rsmd.getColumnCount();x1++){
				mdata.add(rsmd.getColumnName(x1+1));
				HSSFCell cell=firstrow.createCell ((short)x1);
	                	// The cdate column is headed Date; every other header is the database
	                	// column name.
	                	if (((String)mdata.get(x1)).equalsIgnoreCase("cdate")){
	                		cell.setCellValue("Date");
	                	}else{
	                		cell.setCellValue(rsmd.getColumnName(x1+1));
	                	}
	                	// Stops after column index 254, so at most 255 columns get a header; the
	                	// data loop walks mdata, so at most 255 are filled.
	                	if (x1 >=254){
	                		x1=(rsmd.getColumnCount()+1);
	                	}
			}
			row++;
			while(rs.next()){
				HSSFRow rowdata = sheet.createRow ((short)row);
		            	for (int x2=0;x2 <mdata.size();x2++){
		            		SimpleDateFormat formatter=new SimpleDateFormat ("dd-MMM-yyyy");
		            		HSSFCell cell=rowdata.createCell ((short)x2);
		            		// cdate is written as text in dd-MMM-yyyy form, not as a numeric date
		            		// cell.
		            		if (((String)mdata.get(x2)).equalsIgnoreCase("cdate")){
		            			cell.setCellValue(formatter.format(rs.getDate("cdate")));
		            		}else if (((String)mdata.get(x2)).equalsIgnoreCase("price")){
		            			double value=rs.getDouble((String)mdata.get(x2));
	                    			// A zero price or quantity, including an SQL NULL that JDBC
	                    			// reads as 0, leaves the cell created but empty.
	                    			if (value !=0){
	                    				cell.setCellValue(value);
	                    			}
		            		}else if (((String)mdata.get(x2)).equalsIgnoreCase("qty")){
		            			int value=rs.getInt((String)mdata.get(x2));
	                    			if (value !=0){
	                    				cell.setCellValue(value);
	                    			}
		            		}else{
		            			String value=rs.getString((String)mdata.get(x2));
		            			if (value !=null)
							try{
								// Other values become numbers when they parse as a float and text
								// otherwise; a null value leaves the cell empty.
								cell.setCellValue(Float.parseFloat(value));
							}catch(Exception err){
								cell.setCellValue(value);
							}
		            		}
		            	}
		            	row++;
			}
			rs.close();
			st.close();
		}
		db.closeDB();
		return wb;

	}

	
	/**
	 *  Generates a response with proper headers; And does the download
	 *  
	 * @param resp
	 * @param req
	 * @throws Exception
	 */
	public void download(HttpServletResponse resp,HttpServletRequest req) throws Exception{
		
		resp.setContentType("application/xls");
	    	resp.setHeader("Content-Disposition","attachment; filename=\"commodity.xls\"");
		// The headers are set first, and the workbook is written only after process has built
		// every sheet.
		HSSFWorkbook wb=process();
		OutputStream out = resp.getOutputStream();
	    	wb.write(out);
	    	out.flush();
		
	}
}
