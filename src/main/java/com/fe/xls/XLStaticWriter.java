/*
 * Exports database tables to Excel workbooks or a JPEG chart, and serves workbooks held in the
 * session or template files as downloads. The string constructor splits comma-separated table and
 * sheet names into parallel arrays, looks up the database name from a Config key and records the
 * commodity filter. process and downloadGraph choose each table's SQL the same way: when all
 * commodities are selected the choice depends on whether the database matches the historical
 * strategy database, otherwise a plain MigrationMgmt query is used. process turns each result into
 * a sheet, while downloadGraph merges every column into dated series on one chart. The static
 * methods depend on no instance state.
 */
package com.fe.xls;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.client.StrategyMgmt;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalStrgyContractData;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 *  Create/writes XL related files
 */
public class XLStaticWriter {

	/**
	 * tablename and sheetname are read pairwise by index, so sheetname needs at least as many
	 * entries as tablename.
	 */
	private String [] tablename=null;
	private String [] sheetname=null;
	private String datequery=null;
	private String contractqs=null;
	private boolean isallcommodities=false;
	private Vector commodities=new Vector();
	private String commString=null;
	
	private String db=null;
	
	
	/**
	 * Leaves datequery, contractqs and the commodity filter unset and ignores type; db is used as
	 * given, with no Config lookup.
	 */
	public XLStaticWriter(String db, String [] tablename,String[] sheetname,int type){
		super();
		this.db=db;
		this.tablename=tablename;
		this.sheetname=sheetname;
	}
	/**
	 * Constructs an XLSWriter object
	 * @param dbkey
	 * @param tablename
	 * @param sheetname
	 * @param datequery
	 * @param contractqs
	 * @param isallcommodities
	 * @param commodities
	 * @param commString
	 */
	public XLStaticWriter(String dbkey,String tablename,String sheetname,String datequery,String contractqs,String isallcommodities,String commodities,String commString){
		super();
		
		if (isallcommodities!= null && isallcommodities.equalsIgnoreCase("true")){
			this.isallcommodities=true;
		}
		if (commodities!= null && !commodities.equals("")){
			StringTokenizer tk=new StringTokenizer(commodities,",");
			while (tk.hasMoreTokens()){
				this.commodities.add(tk.nextToken());
			}
		}
		this.commString=commString;
		
		// dbkey is a Config key, and its value is used both to choose the UtilDB and to connect to
		// it.
		this.db=Config.getString(dbkey);
		
		// Empty tokens are dropped, so a,,b gives two table names.
		StringTokenizer tn=new StringTokenizer(tablename,",");
		this.tablename=new String[tn.countTokens()];
		int maxcount=0;
		while(tn.hasMoreTokens()){
			this.tablename[maxcount]=tn.nextToken();
			maxcount++;
		}
		
		StringTokenizer sn=new StringTokenizer(sheetname,",");
		this.sheetname=new String[sn.countTokens()];
		maxcount=0;
		while(sn.hasMoreTokens()){
			this.sheetname[maxcount]=sn.nextToken();
			maxcount++;
		}
		this.datequery=datequery;
		this.contractqs=contractqs; 
	}
	/**
	 *  Processes the request and creates the XL workbook
	 * @return
	 * @throws Exception
	 */
	public HSSFWorkbook process() throws Exception{
		
		String query="";		
		// One connection serves every table and is closed once after the loop.
		UtilDB dbx=new SuperDB().getUtilDB(db);
		dbx.connectDB(db);
		HSSFWorkbook wb = new HSSFWorkbook ();
		for (int x=0; x<tablename.length; x++){
			if (isallcommodities){
				String strategyDB=new HistoricalStrgyContractData(new MigrationMgmt()).getDB();
				if (db.equals(strategyDB)){
					query=new StrategyMgmt().generateSQLXLQuery2(db,tablename[x],datequery,contractqs,commodities,this.commString);
				}else{
					query=new MigrationMgmt().generateSQLXLQuery2(db,tablename[x],datequery,contractqs,commodities,this.commString);
				}
			}else{
				query=new MigrationMgmt().generateSQLXLQuery1(db,tablename[x],datequery,contractqs);
			}
		    HSSFSheet sheet = wb.createSheet(sheetname[x]);		
			Statement st= dbx.connection().createStatement();
			ResultSet rs= st.executeQuery(query);
			int row=0;
			
	
	                
			ResultSetMetaData rsmd = rs.getMetaData();
			Vector mdata=new Vector();
			HSSFRow firstrow =sheet.createRow (row);
			for (int y=0;y <rsmd.getColumnCount();y++){
				mdata.add(rsmd.getColumnName(y+1));
				HSSFCell cell=firstrow.createCell ((short)y);
	                	if (((String)mdata.get(y)).equalsIgnoreCase("cdate")){
	                		cell.setCellValue("Date");
	                	}else{
	                		cell.setCellValue(rsmd.getColumnName(y+1));
	                	}
	                	// Stops after column index 254, so at most 255 columns are headed and
	                	// filled.
	                	if (y >=254){
	                		y=(rsmd.getColumnCount()+1);
	                	}
			}
			row++;
			while(rs.next()){
				HSSFRow rowdata = sheet.createRow ((short)row);
		            	for (int z=0;z <mdata.size();z++){
		            		SimpleDateFormat formatter=new SimpleDateFormat ("dd-MMM-yyyy");
		            		HSSFCell cell=rowdata.createCell ((short)z);
		            		if (((String)mdata.get(z)).equalsIgnoreCase("cdate")){
		            			// cdate is written as dd-MMM-yyyy text; other columns try
		            			// getDouble first and, when that throws, fall back to the value's
		            			// text.
		            			cell.setCellValue(formatter.format(rs.getDate("cdate")));
		            		}else{
		            			try{
		            				cell.setCellValue(rs.getDouble((String)mdata.get(z)));
		            			}catch(Exception err){
		            				cell.setCellValue(rs.getObject((String)mdata.get(z)).toString());
		            			}
		            		}
		            	}
		            	row++;
			}
			rs.close();
			st.close();
		}
		dbx.closeDB();
		return wb;

	}
	
	/**
	 *  Generates a response with proper headers; And does the download
	 * @param resp
	 * @param req
	 * @throws Exception
	 */
	public void download(HttpServletResponse resp,HttpServletRequest req) throws Exception{
		
		resp.setContentType("application/xls");
	    	// The file is always named commodity.xls, whatever tables are exported.
	    	resp.setHeader("Content-Disposition","attachment; filename=\"commodity.xls\"");
		HSSFWorkbook wb=process();
		OutputStream out = resp.getOutputStream();
	    	wb.write(out);
	    	out.flush();
		
	}
	
	/**
	 * Generates a downloadable .jpg chart response
	 * @param resp
	 * @param req
	 * @throws Exception
	 */
	public void downloadGraph(HttpServletResponse resp,HttpServletRequest req) throws Exception{
		

		UtilDB dbx=new SuperDB().getUtilDB(db);
		dbx.connectDB(db);

		/**
		 * One time series per column heading, sorted by heading
		 */
		TreeMap tSeriesMap=new TreeMap();
		// With several tables each heading gets the table's getFieldOriginal value in brackets, so
		// same-named columns from different tables stay separate; with one table, same-named
		// columns share a series.
		for (int x=0; x<tablename.length; x++){
			String query="";
			if (isallcommodities){
				String strategyDB=new HistoricalStrgyContractData(new MigrationMgmt()).getDB();
				if (db.equals(strategyDB)){
					// In the strategy database the graph uses generateSQLXLQuery2XLS, not the
					// StrategyMgmt query that process uses for the same case.
					query=new MigrationMgmt().generateSQLXLQuery2XLS(db,tablename[x],datequery,contractqs,commodities,this.commString);
				}else{
					query=new MigrationMgmt().generateSQLXLQuery2(db,tablename[x],datequery,contractqs,commodities,this.commString);
				}

			}else{
				query=new MigrationMgmt().generateSQLXLQuery1(db,tablename[x],datequery,contractqs);
			}
			Statement st= dbx.connection().createStatement();
			ResultSet rs= st.executeQuery(query);
			
	                
			ResultSetMetaData rsmd = rs.getMetaData();
			Vector mdata=new Vector();
			for (int y=0;y <rsmd.getColumnCount();y++){
				mdata.add(rsmd.getColumnName(y+1));
	                	if (y >=254){
	                		y=(rsmd.getColumnCount()+1);
	                	}
			}
			while(rs.next()){
			
					java.sql.Date cdate=null;

		            	for (int z=0;z <mdata.size();z++){
		            		
		            		String column=(String)mdata.get(z);
		            		// Queried again for every column of every row, though the result
		            		// depends only on the table.
		            		String fieldOriginal=dbx.getFieldOriginal(dbx.connection(), tablename[x]);
		            		String heading=column+ (tablename.length > 1 ? "("+fieldOriginal+")" : "");
							// cdate is reset to null for each row, so values in columns that come
							// before cdate in the result are read but never added to a series.
							if (column.equalsIgnoreCase("cdate")){
								cdate=rs.getDate(column);
							}else {

								TimeSeries tS=null;
								if (tSeriesMap.get(heading)==null){
									tS=new TimeSeries(heading,Day.class);
									
									tSeriesMap.put(heading, tS);
								}else{
									tS=(TimeSeries)tSeriesMap.get(heading);
								}
								
				
								// An SQL NULL is read as 0 and plotted as 0; a second value for
								// the same day in one series makes TimeSeries.add throw.
								double newval =rs.getDouble((String)mdata.get(z));
								if (tSeriesMap!=null && cdate !=null){
									tS.add(new Day(cdate),newval);
								}
							}
		            	}
			}
			rs.close();
			st.close();
		}
		dbx.closeDB();
		

		TimeSeriesCollection coll=new TimeSeriesCollection();
		/**
		 * The first series is the base dataset; the others get their own range axes
		 */
		boolean primaryGraph=false;
		String primaryID=null;
		// The map is sorted by heading, so the alphabetically first heading becomes the base
		// dataset on range axis 0; later keys are skipped by this loop.
		for (Iterator i=tSeriesMap.keySet().iterator(); i.hasNext();){
			String key=(String)i.next();
			if (!primaryGraph){
				coll.addSeries((TimeSeries)tSeriesMap.get(key));
				primaryGraph=true;
				primaryID=key;
			}
		}
		// Removing the base series leaves only the others for the extra-axis loop below; an empty
		// map gives an empty chart with no extra axes.
		if (primaryID!=null){
			tSeriesMap.remove(primaryID);
		}
	        JFreeChart chart = ChartFactory.createTimeSeriesChart (
	        										"",
	        										"",
	        										"",
	        										coll,
	        										true,true,true);
	        chart.setBackgroundPaint (Color.white);
	        XYPlot plot = chart.getXYPlot ();
	        plot.setBackgroundPaint (Color.white);
	        plot.setDomainGridlinePaint (Color.gray);
	        plot.setRangeGridlinePaint (Color.gray);
	        plot.setAxisOffset (new org.jfree.ui.RectangleInsets (5D, 5D, 5D, 5D));
	        plot.setDomainCrosshairVisible (true);
	        plot.setRangeCrosshairVisible (true);
	        chart.getLegend().setPosition(org.jfree.ui.RectangleEdge.RIGHT);
	        chart.getLegend().setMargin(0, 5, 0, 20);
	        chart.getLegend().setPadding(0, 5, 0, 5);
			
			// Extra axes start at index 1 and take colour count mod 5, so the extra series are
			// blue, pink, green, red, then orange, repeating.
			int count=1;
			java.awt.Color[] colors={java.awt.Color.orange,java.awt.Color.blue,java.awt.Color.pink,java.awt.Color.green,java.awt.Color.red};
	        for (Iterator i=tSeriesMap.keySet().iterator(); i.hasNext();){
				String key=(String)i.next();
				TimeSeries tS=(TimeSeries)tSeriesMap.get(key);
				NumberAxis rangeAxis=new NumberAxis(key);
				rangeAxis.setLabelPaint(colors[count % colors.length]);
				rangeAxis.setTickLabelPaint(colors[count % colors.length]);
				//Create new range axis
				plot.setRangeAxis(count, rangeAxis);
				// Axis 1 is placed on the left and then moved to the right after mapping; with one
				// extra series it ends on the right, but with two or more the later passes put it
				// back on the left, while every later axis stays on the right.
				plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_LEFT);
				TimeSeriesCollection linedataset=new TimeSeriesCollection();
				linedataset.addSeries(tS);
				plot.setDataset(count, linedataset);
				//Map dataset to range axis
				plot.mapDatasetToRangeAxis(count, count);
				plot.setRangeAxisLocation(count, AxisLocation.BOTTOM_OR_RIGHT);
		        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer ();
		        renderer.setSeriesPaint (0, colors[count % colors.length]);
		        renderer.setBaseShapesVisible (true);
		        renderer.setBaseShapesFilled (false);
		        renderer.setDrawSeriesLineAsPath (true);
		        plot.setRenderer(count, renderer);
		        count++;
	        }
			// Only the base renderer at index 0 is restyled here, with the same unfilled shapes as
			// the extra series, and only when it is an XYLineAndShapeRenderer.
			XYItemRenderer renderer = plot.getRenderer();
			if (renderer instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer2 = (XYLineAndShapeRenderer) renderer;
				renderer2.setBaseShapesVisible(true);
				renderer2.setBaseShapesFilled(false);
				renderer2.setDrawSeriesLineAsPath(true);
			}
	        DateAxis axis = (DateAxis) plot.getDomainAxis ();
	        axis.setDateFormatOverride (new SimpleDateFormat ("dd-MMM-yy"));
	        resp.setContentType("image/jpeg");
	        resp.setHeader("Content-Disposition","attachment; filename=\"chart.jpg\"");
	        OutputStream out = resp.getOutputStream();
	        org.jfree.chart.ChartUtilities.writeChartAsJPEG(out,chart,1800,1200);
    		out.flush();
		
	}
	
	
	/**
	 *  Downloads live data embedded in the request
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	public static void downloadLive(HttpServletRequest req,HttpServletResponse resp) throws Exception{
		
		resp.setContentType("application/xls");
	    	resp.setHeader("Content-Disposition","attachment; filename=\"data.xls\"");
		// xlid must name a session attribute holding an HSSFWorkbook; it is removed only after the
		// write, so each stored workbook can be downloaded once.
		String xlid=req.getParameter("xlid");
	    	HSSFWorkbook wb=(HSSFWorkbook)req.getSession().getAttribute(xlid);
		OutputStream out = resp.getOutputStream();
	    	wb.write(out);
	    	out.flush();
	    	req.getSession().removeAttribute(xlid);
	}

	
	/**
	 *  Downloads an XL file from a known location embedded in the request
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	public static void downloadTemplate(HttpServletRequest req,HttpServletResponse resp) throws Exception{

		try{
			String baseFormatFolder=Config.getString("xls_template_format_folder");
			String templatepk=req.getParameter("templatekey");
			// the template key must stay inside the template folder
			boolean safeKey = templatepk == null
					|| (templatepk.indexOf('/') < 0 && templatepk.indexOf('\\') < 0 && templatepk.indexOf("..") < 0);
			// A null key passes the check and looks for null.xls; the folder is joined directly to
			// the key, so it must end with a separator; a missing file sends no body and no error
			// status.
			if (safeKey && baseFormatFolder!=null && new File(baseFormatFolder+templatepk+".xls").exists()){
				byte[] buffer =null;
				FileInputStream fis=new FileInputStream(new File(baseFormatFolder+templatepk+".xls"));
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				// The whole file is read into memory in 1 KB chunks before any header is set, so a
				// read failure reaches the error branch with nothing sent.
				byte[] temp=new byte[1024];
				int sum=0;
				while((sum=fis.read(temp))>0){
					bos.write(temp,0,sum);
				}
				buffer=bos.toByteArray();
			
				resp.setContentType("application/xls");
	   	 		resp.setHeader("Content-Disposition","attachment; filename=\""+templatepk+".xls"+"\"");
				
				
				OutputStream out = resp.getOutputStream();
	    			out.write(buffer);
	    			out.flush();
	    			fis.close();
			}
	    	
		}catch(Exception err){
			err.printStackTrace();
			// On any failure the stack trace is printed, and only this content type and a 500
			// status are set.
			resp.setContentType("html/text");
			resp.setStatus(500);
		}
	}
}
