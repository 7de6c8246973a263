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
	
	public String genSQLXLQryWeather(String ftableName,String pschedule,String pfreetextcom,boolean pisAllCom,Vector pcommodities,String pfreetextcontract) throws Exception
	{
		if(pisAllCom)
		   return generateSQLXLQuery2(new HistoricalWeatherData(this).getDB() , ftableName,pschedule,pfreetextcom,pcommodities,pfreetextcontract);  // All
		else
		   return generateSQLXLQuery2(new HistoricalWeatherData(this).getDB() , ftableName,pschedule,pfreetextcom,pcommodities,pfreetextcontract); // Custom
	}
	
	public String genWeatherContracts(String ftableName,boolean pisAllCom,String pschedule,Vector pcommodities,String pfreetextcom) throws Exception
	{
		try
		{
			if(pisAllCom)
				return generateAllContracts(new HistoricalWeatherData(this).getDB(),ftableName,pschedule,pcommodities,pfreetextcom); // All
			else
				return generateContracts(new HistoricalWeatherData(this).getDB(),ftableName);
		}
		catch(Exception ex)
		{
			ClientErrorMgmt.reportError(ex,"fieldtable:" + ftableName + ",allCommoditiesSelected:" + pisAllCom + ",dateQuery:" + pschedule
					+ ",commodities:" + pcommodities + ",commString:" + pfreetextcom);
			throw ex;
		}
	}
			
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
	
	public boolean importWeatherHistoryData(boolean ignoreDupCheckParam) throws Exception
	{
		boolean ignoreDupCheck = !ignoreDupCheckParam;
		
		HistoricalWeatherData data = new HistoricalWeatherData(this);
		
		try {
			setMessageClientServe("Processing...");
			
			if (data.getFiles().length <= 0)
				throw new Exception("Importing historical data failed. No source files found!");
			
			setMessageClientServe("Processing...");
				
			data.startProcess(ignoreDupCheck);
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			ClientErrorMgmt.reportError(e, "ignoreDupCheck:" + ignoreDupCheckParam);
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
		
	@Override
	public String generateSQLXLQuery2(String dbName, String fieldtable,String userCondition,String pschedule,Vector pcommodities,String pfreetextcom) throws Exception
	{
		// Weather, Currency and Freight has similar logic with Strategies
		StrategyMgmt mgm = new  StrategyMgmt();
		return mgm.generateSQLXLQuery2(dbName, fieldtable, userCondition, pschedule, pcommodities, pfreetextcom);
	}
	
	public String generateMultiSQLWeather(Vector userFields,String fieldTable,String userCondition, Vector contracts, String dateQuery) throws Exception
	{
		return generateMultiSQL2(new HistoricalWeatherData(this).getDB(), userFields, fieldTable, userCondition, contracts, dateQuery);
	}
	
	private String generateMultiSQL2(String dbName,Vector userFields, String fieldTable,String userCondition, Vector contracts, String dateQuery) throws Exception
	{
		StrategyMgmt smgm = new StrategyMgmt();
		return smgm.generateMultiSQL2(dbName, userFields, fieldTable, userCondition, contracts, dateQuery);
	}
}
