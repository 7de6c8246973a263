/*
 * Weather front door over the shared migration logic: each public method takes the historical
 * weather database name from HistoricalWeatherData and passes it to a generic query, listing or
 * import routine. Query building is handed to StrategyMgmt, and field tables are listed through a
 * UtilDB connection opened per call. Failures are reported through ClientErrorMgmt along with the
 * call's arguments, then rethrown so the remote caller still sees them.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentWeatherData;
import com.fe.migrate.historical.HistoricalWeatherData;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class WeatherMgmt extends MigrationMgmt
{
	private Logger log = Logger.getLogger(WeatherMgmt.class);
	
	public String genSQLXLQryWeather(String fieldTable,String dateQuery,String contracts,boolean allCommoditiesSelected,Vector commodities,String commString) throws Exception
	{
		// Both branches make the same call, so the flag does not change the query.
		if(allCommoditiesSelected)
		   return generateSQLXLQuery2(new HistoricalWeatherData(this).getDB() , fieldTable,dateQuery,contracts,commodities,commString);  // All
		else
		   return generateSQLXLQuery2(new HistoricalWeatherData(this).getDB() , fieldTable,dateQuery,contracts,commodities,commString); // Custom
	}
	
	public String genWeatherContracts(String fieldTable,boolean allCommoditiesSelected,String dateQuery,Vector commodities,String commString) throws Exception
	{
		try
		{
			// With all commodities selected, the date range and commodity filters shape the
			// contract list; otherwise only the field table decides it.
			if(allCommoditiesSelected)
				return generateAllContracts(new HistoricalWeatherData(this).getDB(),fieldTable,dateQuery,commodities,commString); // All
			else
				return generateContracts(new HistoricalWeatherData(this).getDB(),fieldTable);
		}
		catch(Exception ex)
		{
			ClientErrorMgmt.reportError(ex,"fieldtable:" + fieldTable + ",allCommoditiesSelected:" + allCommoditiesSelected + ",dateQuery:" + dateQuery
					+ ",commodities:" + commodities + ",commString:" + commString);
			throw ex;
		}
	}
			
	/**
	 * Returns true only after the whole current-data run has finished; having no source files is
	 * an error rather than a no-op.
	 */
	public boolean importWeatherCurrentData() throws Exception
	{
		CurrentWeatherData data = new CurrentWeatherData(this);
		
		try {

			if (data.getFiles().length <= 0)
				throw new Exception("Importing Current data failed. No source files found!");
				
			data.startProcess();
			
			return true;
			
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	public boolean importWeatherHistoryData(boolean ignoreDupCheck) throws Exception
	{
		// The flag is inverted here because startProcess takes whether to check for duplicates.
		boolean checkDup = !ignoreDupCheck;
		
		HistoricalWeatherData data = new HistoricalWeatherData(this);
		
		try {
			setMessageClientServe("Processing...");
			
			if (data.getFiles().length <= 0)
				throw new Exception("Importing historical data failed. No source files found!");
			
			setMessageClientServe("Processing...");
				
			data.startProcess(checkDup);
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			ClientErrorMgmt.reportError(e, "ignoreDupCheck:" + ignoreDupCheck);
			throw e;
		}
	}	
	
	public List getWeatherFieldTables(String mtable) throws Exception
	{
		try
		{
			return getFieldTables(new HistoricalWeatherData(this).getDB(),mtable);
		}
		catch(Exception ex)
		{
			ClientErrorMgmt.reportError(ex,"mtable:" + mtable);
			throw ex;
		}
	}
	
	/**
	 * Opens the named database through the UtilDB that SuperDB supplies for it, lists the field
	 * tables for mtable, and closes the connection.
	 */
	private List getFieldTables(String dbName,String mtable) throws Exception
	{
		try
		{

			SuperDB sdb = new SuperDB();
			UtilDB udb = sdb.getUtilDB(dbName);
			udb.connectDB(dbName);		
		 	
			List result = udb.listFieldTables(udb.connection(),mtable);
			udb.closeDB();
			return result;
			
		}
		catch(Exception ex)
		{
			ClientErrorMgmt.reportError(ex,"mtable:" + mtable);
			throw ex;
		}
	}
		
	/**
	 * Overrides the parent builder so weather queries reuse the StrategyMgmt logic on the given
	 * database.
	 */
	@Override
	public String generateSQLXLQuery2(String dbName, String fieldTable,String dateQuery,String contracts,Vector commodities,String commString) throws Exception
	{
		// Weather, Currency and Freight has similar logic with Strategies
		StrategyMgmt mgm = new  StrategyMgmt();
		return mgm.generateSQLXLQuery2(dbName, fieldTable, dateQuery, contracts, commodities, commString);
	}
	
	/**
	 * Multi-field variant over the historical weather database, also built by StrategyMgmt.
	 */
	public String generateMultiSQLWeather(Vector fieldOriginals,String dateQuery,String contract, Vector commodities, String commString) throws Exception
	{
		return generateMultiSQL2(new HistoricalWeatherData(this).getDB(), fieldOriginals, dateQuery, contract, commodities, commString);
	}
	
	private String generateMultiSQL2(String dbName,Vector fieldOriginals, String dateQuery,String contract, Vector commodities, String commString) throws Exception
	{
		StrategyMgmt smgm = new StrategyMgmt();
		return smgm.generateMultiSQL2(dbName, fieldOriginals, dateQuery, contract, commodities, commString);
	}
}
