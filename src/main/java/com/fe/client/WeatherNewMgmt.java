/*
 * Reads gridded forecast values from the world weather database and stores or fetches the last map
 * view. Each method gets a WeatherNewDB for the world database, connects, runs one call, reports
 * any failure through ClientErrorMgmt, and closes in finally. Dates arrive as dd/MM/yyyy text and
 * are bound as parameters, while the table name and the grid columns are written into the SQL
 * text.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.db.SuperDB;
import com.fe.db.WeatherNewDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class WeatherNewMgmt extends WeatherMgmtAbstract
{
	/**
	 * Read once when the class loads and shared by all instances.
	 */
	private static String dbname=Config.getString("db_weather_new");
	private static String weatherworld=Config.getString("db_weather_world");
	private static String tablesuffix = "forecast";
	
	@Override
	protected String getDB()
	{
		return dbname;
	}
	
	protected String getWorldDB()
	{
		return weatherworld;
	}
	
	@Override
	protected String getTsuffix()
	{
		return tablesuffix;
	}

	/**
	 * Returns timestep and the value of column c<columnIndex> for one longitude row on a report
	 * date, read from table dbName. A date that does not match dd/MM/yyyy throws ParseException
	 * before any connection opens.
	 */
	public Vector getStData(int columnIndex,int longitude,String reportDate,String dbName) throws Exception
	{		
		Vector result = new Vector();
	    
	    Date queryDate = new SimpleDateFormat("dd/MM/yyyy").parse(reportDate);
	    
		String query = "SELECT timestep,c" + columnIndex + " as da from " + dbName + " WHERE longitude=" + longitude + " AND report_date=?";
	    System.out.println("query:" + query + "  date:" + reportDate);
	    
	    
		SuperDB sdb = new SuperDB();
		WeatherNewDB wdb = sdb.getWeatherNewDB(getWorldDB());
		try
		{
			wdb.connectDB(getWorldDB());
			
			result = wdb.getStData(wdb.connection(), query, queryDate);

		}
		catch(Exception eee)
		{
			ClientErrorMgmt.reportError(eee, null);
			throw eee;
		}
		finally {
			wdb.closeDB();
		}
		
		return result;
	}

	/**
	 * Grid columns run two per degree, so x1 of 10 maps to column 181+20=201. y values map to rows
	 * the same way, with negative values counting back from 721: y1 of -5 gives 721-10=711, and y1
	 * of 5 gives 11. Columns span from x2's column up to x1's, so x2 must not exceed x1 or no
	 * value columns are selected.
	 */
	public Vector getGMapData(double x1,double y1,double x2,double y2,String reportDate,String timestep,String dbName) throws Exception
	{	
		Vector result = new Vector();
		
		// Convert the map bounds into grid column indexes (two columns per degree)
		double xoo = 181 + round(x1,0) * 2;
		
		double ymax_col=0;
		double ymin_col=0;
		
		if(round(y1,0)>=0)
		   ymax_col=1+(2 * round(y1,0));
		else
			ymax_col=721 + (2 * round(y1,0));
		
		int xmax_col=(int) (181 + (round(x2,0) * 2));
		
		if(round(y2,0)>=0)
		   ymin_col=1+(2 * round(y2,0));
		else
			ymin_col=721 + (2 * round(y2,0));
		
		// longitude comes first so each row carries its row index; vcolindex lists the c columns
		// in the same order they are selected.
		String columns="";
		columns+="longitude";
		Vector vcolindex=new Vector();
		
		for(int col=xmax_col;col<=xoo;col++)
		{
			columns=columns + ((columns.equals("")) ? "" : ",") + "c" + col;
			vcolindex.add(col);
		}
			
		Date queryDate = new SimpleDateFormat("dd/MM/yyyy").parse(reportDate);
	    
		// The between bounds come from y2 and then y1, so y2's row must be the lower one for any
		// row to match.
		String query = "SELECT " + columns + " from " + dbName + " WHERE longitude between " + ymin_col + " AND " + ymax_col + " AND report_date=? AND timestep=?";
	    
		SuperDB sdb = new SuperDB();
		
		WeatherNewDB wdb = sdb.getWeatherNewDB(getWorldDB());
		try
		{
			wdb.connectDB(getWorldDB());
			
			result = wdb.getGMapData(wdb.connection(), query, queryDate,timestep, vcolindex);

		}
		catch(Exception eee)
		{
			ClientErrorMgmt.reportError(eee, null);
			throw eee;
		}
		finally {
			wdb.closeDB();
		}
		
		return result;
	}
	
	public void saveLastGMap(int timestep,double x,double y) throws Exception
	{		
	    
		SuperDB sdb = new SuperDB();
		WeatherNewDB wdb = sdb.getWeatherNewDB(getWorldDB());
		try
		{
			wdb.connectDB(getWorldDB());
			wdb.saveLastGMap(wdb.connection(),timestep,x,y);
		}
		catch(Exception eee)
		{
			ClientErrorMgmt.reportError(eee, null);
			throw eee;
		}
		finally {
			wdb.closeDB();
		}
	}
	
	public Map getLastGMap() throws Exception
	{		
	    Map result = null;
	    
		SuperDB sdb = new SuperDB();
		WeatherNewDB wdb = sdb.getWeatherNewDB(getWorldDB());
		try
		{
			wdb.connectDB(getWorldDB());
			result = wdb.getLastGMap(wdb.connection());
		}
		catch(Exception eee)
		{
			ClientErrorMgmt.reportError(eee, null);
			throw eee;
		}
		finally {
			wdb.closeDB();
		}
		
		return result;
	}
	
	/**
	 * Rounds half up to the given number of decimals as a float; with 0 places it gives the
	 * nearest whole degree, so 2.5 gives 3 and -2.5 gives -2.
	 */
	private float round(double d, int decimalPlace) {
	    float power_of_ten = (float)Math.pow(10, decimalPlace);
	    return Math.round(d * power_of_ten) / power_of_ten;
	}
	
}
