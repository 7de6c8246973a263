/*
 * Serves web-client calls made through the DWR request. It imports historical and current data
 * files, lists the tables, fields and source folders of each data category, builds pivot SQL text
 * and spreadsheet output, starts synchronization, and handles admin login. Most read methods share
 * one pattern: take a database name from a Historical* or Current* helper's getDB(), get a UtilDB
 * or ContractDB from SuperDB, connect, query, close, and wrap the result in a TreeMap. Progress
 * text, the admin flag, the active tab, navigation choices and generated workbooks are passed
 * between calls as HttpSession attributes, so those methods need a live request. Failures are
 * usually passed to ClientErrorMgmt.reportError with the arguments and then rethrown.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.ValueObject;
import com.fe.connectbl.ConnectBloomberg;
import com.fe.connectbl.SyncManager;
import com.fe.data.Contract;
import com.fe.db.ContractDB;
import com.fe.db.ReferenceDB;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.db.mysql.MySQLDateQueryGen;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.MyIndexer;
import com.fe.lucene.SearchSession;
import com.fe.migrate.current.CurrentData;
import com.fe.migrate.current.CurrentFundamentalData;
import com.fe.migrate.current.CurrentMarketData;
import com.fe.migrate.current.CurrentModelData;
import com.fe.migrate.current.CurrentStrgyAllocationData;
import com.fe.migrate.current.CurrentStrgyContractData;
import com.fe.migrate.current.CurrentStrgyIndicatorData;
import com.fe.migrate.current.CurrentTankerData;
import com.fe.migrate.current.CurrentWeatherData;
import com.fe.migrate.historical.HistoricalData;
import com.fe.migrate.historical.HistoricalFundamentalData;
import com.fe.migrate.historical.HistoricalMarketData;
import com.fe.migrate.historical.HistoricalModelData;
import com.fe.migrate.historical.HistoricalSecuritiesData;
import com.fe.migrate.historical.HistoricalStrgyAllocationData;
import com.fe.migrate.historical.HistoricalStrgyContractData;
import com.fe.migrate.historical.HistoricalStrgyIndicatorData;
import com.fe.migrate.historical.HistoricalTankerData;
import com.fe.migrate.historical.HistoricalWeatherData;
import com.fe.util.InputStringTokenParser;
import com.fe.util.PasswordService;
import com.fe.util.SVNInfo;
import com.fe.xls.XLStaticWriter;
import com.fe.xml.XMLCommodity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.directwebremoting.WebContextFactory;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * Every data helper below is built with this instance as its constructor argument.
 */
public class MigrationMgmt {
	private Logger log = Logger.getLogger(MigrationMgmt.class);
	/**
	 * import for market data
	 * @param replaceData
	 * @return
	 * @throws Exception 
	 */
	public boolean importMarketHistoryData(boolean replaceData) throws Exception
	{
		//no replace data means dup check
		boolean dupCheck=!replaceData;
		// The helper is built before the try, so an exception from its constructor propagates
		// without being reported.
		HistoricalMarketData hd = new HistoricalMarketData(this);
		try
		{
			
			// An empty file array leads to the exception below, which the catch reports and
			// rethrows, so a caller never receives false.
			if (hd.getFiles().length>0)
			{
				// The text is stored in the session, where getMessageFromServe picks it up on a
				// later call.
				setMessageClientServe("Processing...");
				hd.startProcess(dupCheck);
				
				return true;
			}
			else
			{
				throw new Exception("Importing historical data failed. No source files found!");
			}
		}catch (Exception x)
		{
			// The context string records the caller's replaceData value under the label
			// ignoreDupCheck, which is the inverse of the flag passed to startProcess.
			ClientErrorMgmt.reportError(x,"ignoreDupCheck:"+replaceData);
			throw x;
		}
	}
	
	/**
	 * get the latest message from client serve for processing
	 * @return
	 * @throws Exception
	 */
	public String getMessageFromServe() throws Exception
	{
		String message=null;
		try
		{
			// getRequest() can return null outside a DWR call; in that case no session is read.
			if (getRequest()!=null)message=(String)getRequest().getSession().getAttribute(clientMessage);
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,"");
			throw x;
		}
		// A poll made before any message was set gets an empty string rather than null.
		return message==null?"":message;
	}
	
	/**
	 * set the latest message from client serve for processing
	 * @throws Exception
	 */
	public void setMessageClientServe(String message) throws Exception
	{
		// Does nothing when there is no request. Each call replaces the previous message under the
		// clientMessage key.
		if (getRequest()!=null)getRequest().getSession().setAttribute(clientMessage,message);
	}
	public boolean importStrategyHistoryData(boolean replaceData) throws Exception
	{
		//no replace data means dup check
		boolean dupCheck=!replaceData;
		// Same flow as importMarketHistoryData, for strategy-contract files. The progress message
		// is also set before the file check, so an empty folder still leaves Processing... in the
		// session when the exception is thrown.
		HistoricalStrgyContractData hd = new HistoricalStrgyContractData(this);
		try
		{
			setMessageClientServe("Processing...");
			if (hd.getFiles().length>0)
			{
			setMessageClientServe("Processing...");
				hd.startProcess(dupCheck);
				return true;
			}
			else
			{
				throw new Exception("Importing historical data failed. No source files found!");
			}
		}catch (Exception x)
		{
			x.printStackTrace();
			ClientErrorMgmt.reportError(x,"ignoreDupCheck:"+replaceData);
			throw x;
		}
	}
	
	/**
	 * Fundamental history data
	 * @param replaceData
	 * @return
	 * @throws Exception
	 */
	public boolean importFundamentalHistoryData(boolean replaceData) throws Exception
	{
		//no replace data means dup check
		boolean dupCheck=!replaceData;
		// Same flow as importStrategyHistoryData, using the fundamental data helper and its source
		// files.
		HistoricalFundamentalData hd = new HistoricalFundamentalData(this);
		try
		{
			setMessageClientServe("Processing...");
			if (hd.getFiles().length>0)
			{
			setMessageClientServe("Processing...");
				hd.startProcess(dupCheck);
				return true;
			}
			else
			{
				throw new Exception("Importing historical data failed. No source files found!");
			}
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,"ignoreDupCheck:"+replaceData);
			throw x;
		}
	}
	
	public boolean importMarketCurrentData() throws Exception
	{
		// Current-data imports take no duplicate flag and post no progress message here.
		// startProcess runs only when at least one source file exists; otherwise an exception is
		// reported and rethrown.
		CurrentMarketData cmd = new CurrentMarketData(this);
		try
		{
			if (cmd.getFiles().length>0)
			{
				cmd.startProcess();
				return true;
			}
			else
			{
				throw new Exception("Importing Current data failed. No source files found!");
			}
		}catch (Exception x)
		{
			x.printStackTrace();
			ClientErrorMgmt.reportError(x,"");
			throw x;
		}
	}
	public boolean importStrategyCurrentData() throws Exception
	{
		// Same as importMarketCurrentData for strategy-contract current files; null is passed as
		// the error context.
		CurrentStrgyContractData cmd = new CurrentStrgyContractData(this);
		try
		{
			if (cmd.getFiles().length>0)
			{
				cmd.startProcess();
				
				return true;
			}
			else
			{
				throw new Exception("Importing Current data failed. No source files found!");
			}
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,null);
			throw x;
		}
	}
	public boolean importFundamentalCurrentData() throws Exception
	{
		log.debug("importFundamentalCurrentData() called");
		// Same as importMarketCurrentData for fundamental current files.
		CurrentFundamentalData cmd = new CurrentFundamentalData(this);
		try
		{
			if (cmd.getFiles().length>0)
			{
				cmd.startProcess();
				return true;
			}
			else
			{
				throw new Exception("Importing Current data failed. No source files found!");
			}
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,null);
			throw x;
		}
	}
	/**
	 * Session attribute key under which progress text is written by setMessageClientServe and read
	 * by getMessageFromServe.
	 */
	public String clientMessage="$$$ClientMessage";
	/**
	 * Returned by getRequest() only when it is non-null or when no DWR web context exists.
	 */
	private HttpServletRequest request=null;
	/**
	 * Session key for the tab index kept by setActiveTab and read by getActiveTab.
	 */
	private String ACTIVE_TAB_ATTRIBUTE="$$$ActiveTab";
	/**
	 * Get unique fields
	 * @return
	 * @throws Exception 
	 */
	public Map getUniqueFields4All() throws Exception
	{
		

		// Each entry comes from its own connection, opened and closed in turn. The keys are the
		// same ones getTables uses for the same data, so the client can read either result the
		// same way.
		TreeMap tree = new TreeMap();
		tree.put("securitiesuniquecomm",new SecuritiesMgmt().getUniqueSecuriteisFields());
		tree.put("marketuniquecomm",getUniqueMarketFields());
		tree.put("strategyuniquecomm",getUniqueStrategyFields(new HistoricalStrgyContractData(this).getDB()));
		tree.put("fundamentalyuniquecomm",getUniqueFundamentalFields());
		tree.put("strategy_a_uniquecomm",getUniqueStrategyFields(new HistoricalStrgyAllocationData(this).getDB()));
		tree.put("strategy_i_uniquecomm",getUniqueStrategyFields(new HistoricalStrgyIndicatorData(this).getDB()));
		tree.put("model_uniquecomm",getUniqueStrategyFields(new HistoricalModelData(this).getDB()));
		return tree;
	}
	/**
	 * Prefix for per-category session keys; the category number is appended, so category 4 uses
	 * $$$curSecNa4.
	 */
	private String currentSecNavigationAttrib="$$$curSecNa";
	/**
	 * set active navigational page
	 * @param active
	 * @param category
	 * @return
	 * @throws Exception
	 */
	public Map setNaviCurrent(String active,int category) throws Exception
	{
		// Saves the chosen navigation value so that the next addNavigationalData call for this
		// category uses it as the filter. Then returns a fresh getTables result for that one
		// category.
		String attribute=currentSecNavigationAttrib+category;
		getRequest().getSession().setAttribute(attribute,active);
		return getTables(category);
		
	}
	
	/**
	 * add navigational data
	 * @param type
	 * @param tree
	 * @param db
	 * @param category
	 * @return
	 * @throws Exception
	 */
	private String addNavigationalData(String type,Map tree,String db,int category) throws Exception
	{
		// Uses the same key as setNaviCurrent, so each category keeps its own selection.
		String attribute=currentSecNavigationAttrib+category;
		 String active=null;
		 Map navigation  = getTables1Navigation(db);
		 // The [All] entry maps to an empty string, which getTablesWithFilter treats as no filter
		 // at all.
		 navigation.put("[All]","");
		 tree.put(type+"_navi",navigation);
	     // A saved selection wins. Without one, the value of the first key in the TreeMap's sort
	     // order becomes the default.
	     active = (String)getRequest().getSession().getAttribute(attribute);
		 if (active==null)
		 {
			 // Because [All] was just added, this size check always passes. The result is
			 // therefore either the saved selection or the first entry's value, and that value may
			 // be the empty [All] filter.
			 if (navigation.size()>0)
			 {
				 active = (String)navigation.values().iterator().next();
				 tree.put(type+"_navi_def",active);
			 }
		 }
		 // When a selection is saved, type_navi_def is set to it, and active already holds the
		 // same value from the read above.
		 if (getRequest().getSession().getAttribute(attribute)!=null)
		 {
			 tree.put(type+"_navi_def",getRequest().getSession().getAttribute(attribute));
		 }
		 return active;
	}
	
	/**
	 * Assembles data for one tab, or for every tab when category is -1. The numbers are: 0
	 * securities, 1 market, 2 strategy contracts, 3 allocations, 4 indicators, 5 fundamental, 6
	 * model, 7 tanker, 8 weather, 9 saved charts, and 10 and 11 admin-only file and reference
	 * data.
	 */
	public Map getTables(int category) throws Exception
	{
		try
		{
			log.debug("getTables() called");
			TreeMap tree = new TreeMap();
			String active=null;
			// Securities, indicators and fundamental use navigation filtering. The other
			// categories list all of their tables.
			if (category==-1||category==0)
			{
				// addNavigationalData must run first, because the value it returns is the filter
				// passed to getTablesWithFilter on the next line.
				active=addNavigationalData("securities",tree,(new HistoricalSecuritiesData(this)).getDB(),category);
				tree.put("securities",getTablesWithFilter((new HistoricalSecuritiesData(this)).getDB(),active));
				tree.put("securitiesuniquecomm",new SecuritiesMgmt().getUniqueSecuriteisFields());
				tree.put("securities_desc", getSecurityDescription());
			}
			if (category==-1||category==1)
			{
				 tree.put("market",getTables1((new HistoricalMarketData(this)).getDB()));
				 tree.put("marketuniquecomm",getUniqueMarketFields());
			}
			if (category==-1||category==2)
			{
			  tree.put("strategy",getTables1((new HistoricalStrgyContractData(this)).getDB()));
			  tree.put("st_uniquefields",getStrategyUniqueFields((new HistoricalStrgyContractData(this)).getDB()));
			  tree.put("strategyuniquecomm",getUniqueStrategyFields((new HistoricalStrgyContractData(this)).getDB()));
			}
			if (category==-1||category==3)
			{	
			  tree.put("strategy_a",getTables1((new HistoricalStrgyAllocationData(this)).getDB()));
			  tree.put("st_a_uniquefields",getStrategyUniqueFields((new HistoricalStrgyAllocationData(this)).getDB()));
			  tree.put("strategy_a_uniquecomm",getUniqueStrategyFields((new HistoricalStrgyAllocationData(this)).getDB()));
			}
			if (category==-1||category==4)
			{
			  // Same ordering rule as the securities block: the navigation call yields the filter
			  // for the following line.
			  active=addNavigationalData("strategy_i",tree,(new HistoricalStrgyIndicatorData(this)).getDB(),category);
			  tree.put("strategy_i",getTablesWithFilter((new HistoricalStrgyIndicatorData(this)).getDB(),active));
			  tree.put("st_i_uniquefields",getStrategyUniqueFields((new HistoricalStrgyIndicatorData(this)).getDB()));
			  tree.put("strategy_i_uniquecomm",getUniqueStrategyFields((new HistoricalStrgyIndicatorData(this)).getDB()));
			}	
			if (category==-1||category==5)
			{
			  active=addNavigationalData("fundamental",tree,(new HistoricalFundamentalData(this)).getDB(),category);
			  tree.put("fundamental",getTablesWithFilter((new HistoricalFundamentalData(this)).getDB(),active));
			  tree.put("fundamentalyuniquecomm",getUniqueFundamentalFields());
			}
			if (category==-1||category==6)
			{
				tree.put("model",getTables1((new HistoricalModelData(this)).getDB()));
				tree.put("model_uniquefields",getStrategyUniqueFields((new HistoricalModelData(this)).getDB()));
				tree.put("model_uniquecomm",getUniqueStrategyFields((new HistoricalModelData(this)).getDB()));
			}
			if (category==-1||category==7)
			{
				tree.put("tanker",getTables1((new HistoricalTankerData(this)).getDB()));
				tree.put("tanker_uniquefields",getStrategyUniqueFields((new HistoricalTankerData(this)).getDB()));
				tree.put("tanker_uniquecomm",getUniqueStrategyFields((new HistoricalTankerData(this)).getDB()));
			}
			if (category==-1 || category==8)
			{
				tree.put("weather",getTables1((new HistoricalWeatherData(this)).getDB()));
				tree.put("weather_uniquefields",getStrategyUniqueFields((new HistoricalWeatherData(this)).getDB()));
				tree.put("weather_uniquecomm",getUniqueStrategyFields((new HistoricalWeatherData(this)).getDB()));
			}
			if (category==-1||category==9)
			{
				tree.put("savedcharts", new ChartMgmt(getRequest()).getSavedCharts());
			}
			// For users without the admin flag, the admin categories are skipped without an error,
			// so -1 then yields no filesinfo, dbstructure or refdata keys.
			if (isAdminLoggedIn() && (category==-1||category==10))
			{
				tree.put("filesinfo",getFilesInfo());
				tree.put("dbstructure",new AdminMgmt(getRequest()).getMarketDBStruct());
			}
			if (isAdminLoggedIn() && (category==-1||category==11))
			{
				// The map returned by ReferenceMgmt is extended in place with the table lists of
				// other categories before it is stored under refdata.
				Map commodities = new ReferenceMgmt(getRequest()).getCommodities();
				commodities.put("strategy_c",new ReferenceMgmt(getRequest()).getStgyCommodityContracts());
				commodities.put("strategy_i",getTables1((new HistoricalStrgyIndicatorData(this)).getDB()));
				commodities.put("strategy_a",getTables1((new HistoricalStrgyAllocationData(this)).getDB()));
				commodities.put("fundamental",getTables1((new HistoricalFundamentalData(this)).getDB()));
				commodities.put("securities",getTables1((new HistoricalSecuritiesData(this)).getDB()));
				commodities.put("model", getTables1((new HistoricalModelData(this)).getDB()));
				commodities.put("tanker", getTables1((new HistoricalTankerData(this)).getDB()));
				tree.put("refdata", commodities);
				log.debug("refdata:" + commodities);
			}
			return tree;
		}
		catch (Exception x){
			ClientErrorMgmt.reportError(x,null);
			
			throw x;
		}
	}
	
	private Map getSecurityDescription() throws Exception
	{
		try
		{
			// Reads every security's Name field from the reference database. getTables stores the
			// resulting map under securities_desc.
			ReferenceDB rdb = ReferenceDB.getReferenceDB();
			rdb.connectDB(ReferenceMgmt.getDBName());
			Map tree = rdb.getAllSecFieldValues("Name");
			rdb.closeDB();
			return tree;
		}
		catch (Exception x)
		{
			x.printStackTrace();
			throw x;
		}
	}
	
	private Map getUniqueStrategyFields(String db) throws Exception
	{
		try
		{
			// Serves the strategy, allocation, indicator, model, tanker and weather categories
			// alike. It wraps the listAllUniqueFields result together with the database name under
			// the keys data and db.
			UtilDB utilDB= new SuperDB().getUtilDB(db);
			utilDB.connectDB(db);
			List returnValue = utilDB.listAllUniqueFields(utilDB.connection());
			utilDB.closeDB();
			TreeMap tree = new TreeMap();
			tree.put("data",returnValue);
			tree.put("db",db);
			return tree;
		}
		catch (Exception x)
		{
			throw x;
		}
		
	}
	private Map getUniqueFundamentalFields() throws Exception
	{
		try
		{
			// Same data/db shape as getUniqueStrategyFields, fixed to the fundamental database.
			// The name is taken from a new helper at each use.
			UtilDB utilDB= new SuperDB().getUtilDB( (new HistoricalFundamentalData(this)).getDB());
			utilDB.connectDB((new HistoricalFundamentalData(this)).getDB());
			List returnValue = utilDB.listAllUniqueFields(utilDB.connection());
			utilDB.closeDB();
			TreeMap tree = new TreeMap();
			tree.put("data",returnValue);
			tree.put("db",(new HistoricalFundamentalData(this)).getDB());
			return tree;
		}
		catch (Exception x)
		{
			throw x;
		}
		
	}
	
	/**
	 * Get unique fields of the given db
	 * @return
	 * @throws Exception 
	 */
	private List getStrategyUniqueFields(String db) throws Exception
	{
		try
		{
			// Calls uniqueFields rather than listAllUniqueFields and returns the bare list.
			// getTables stores it under the *_uniquefields keys.
			UtilDB utilDB= new SuperDB().getUtilDB( db);
			utilDB.connectDB(db);
			
			List returnValue = utilDB.uniqueFields(utilDB.connection());
			utilDB.closeDB();
			
			return returnValue;
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,null);
			throw x;
		}
	}
	
	/**
	 * get the tables to download...list all the tables in the db
	 * @return
	 * @throws Exception
	 */
	private List getTables1(String db) throws Exception
	{
		try
		{
			// Lists every commodity table of the database through listCommodities. The database
			// name goes into the error report.
			UtilDB utilDB= new SuperDB().getUtilDB(db);
			utilDB.connectDB(db);
			
			List returnValue = utilDB.listCommodities(utilDB.connection());
			utilDB.closeDB();
			
			return returnValue;
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,"db:"+db);
			throw x;
		}
	}
	
	/**
	 * get the tables with filter
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	private List getTablesWithFilter(String db,String filter) throws Exception
	{
		try
		{
			UtilDB utilDB= new SuperDB().getUtilDB(db);
			utilDB.connectDB(db);
			List returnValue=null;
			// A null or empty filter lists all commodities, which is how the [All] navigation
			// entry takes effect.
			if (filter!=null&&!filter.equals(""))
			{
			String filterValue="";
			StringTokenizer st=new StringTokenizer(filter,",");
			
			// Turns the comma list into a quoted list; for example, filter A,B becomes 'A','B',
			// which is handed to listCommoditiesWithFilter.
			while (st.hasMoreElements())
			{
				String key = st.nextToken();
				filterValue=filterValue+(filterValue.equals("")?"'"+key+"'":",'"+key+"'");
			}
			
			returnValue = utilDB.listCommoditiesWithFilter(utilDB.connection(),filterValue);
			}else
			{
				returnValue = utilDB.listCommodities(utilDB.connection());
			}
			utilDB.closeDB();
			
			return returnValue;
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,"db:"+db);
			throw x;
		}
	}
	
	
	
	
	/**
	 * group the first letters of the commodities into navigation ranges
	 * @return
	 * @throws Exception
	 */
	private Map getTables1Navigation(String db) throws Exception
	{
		try
		{
			UtilDB utilDB= new SuperDB().getUtilDB(db);
			utilDB.connectDB(db);
			
			// The first letters are grouped into ranges when there are ten or more of them.
			// Otherwise each letter maps to itself.
			List returnValue = utilDB.listCommoditiesFirstLetters(utilDB.connection());
			utilDB.closeDB();
			TreeMap tree = new TreeMap();
			if (returnValue.size()>=10)
			{
			// Group size is size/10 with integer division. For example, 26 letters give split 2
			// and thirteen pairs. 25 letters give split 2, twelve pairs and a final single letter.
			int split = returnValue.size()/10;
			Iterator it = returnValue.iterator();
			while (it.hasNext())
			{
			String fvalue="";
			String letter1=null;
			String letter2=null;
			for (int i=0;i<split;i++)
			{
				// The hasNext check lets the last group be shorter than split. The outer loop
				// guarantees that every group gets at least one letter, so letter1 is never null.
				if (it.hasNext())
				{
				String nextVal = (String)it.next();
				fvalue=fvalue+(fvalue.equals("")?nextVal:","+nextVal);
				if (i==0)
				{
					letter1=nextVal;
				}
				letter2=nextVal;
				}
			}
			// A one-letter group is keyed by that letter. A longer group is keyed first-last, for
			// example A-B mapping to A,B.
			if (letter1.equals(letter2))
			{
				tree.put(letter1,fvalue);
			}else
			{
				tree.put(letter1+"-"+letter2,fvalue);
			}
			}
			}else
			{
				Iterator it = returnValue.iterator();
				while (it.hasNext())
				{
					String nextVal = (String)it.next();
					tree.put(nextVal,nextVal);
				}
			}
			
			return tree;
		}catch (Exception x)
		{
			ClientErrorMgmt.reportError(x,"db:"+db);
			throw x;
		}
	}
		/**
		 * get the market field table
		 * @param mtable
		 * @return
		 * @throws Exception
		 */
		public List getFieldTables(String mtable) throws Exception
		{
			try
			{
				
				// Lists the field tables of market table mtable. getStrategyFieldTables and
				// getFundamentalFieldTables do the same for their own databases.
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalMarketData(this)).getDB());
				utilDB.connectDB((new HistoricalMarketData(this)).getDB());
				List returnValue = utilDB.listFieldTables(utilDB.connection(),mtable);
				utilDB.closeDB();
				
				return returnValue;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"mtable:"+mtable);
				throw x;
			}
		}
		
		/**
		 * Get unique  market fields
		 * @return
		 * @throws Exception 
		 */
		public Map getUniqueMarketFields() throws Exception
		{
			try
			{
				
				// Same data/db map as getUniqueFundamentalFields, for the market database.
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalMarketData(this)).getDB());
				utilDB.connectDB((new HistoricalMarketData(this)).getDB());
				List returnValue = utilDB.listAllUniqueFields(utilDB.connection());
				utilDB.closeDB();
				TreeMap tree = new TreeMap();
				tree.put("data",returnValue);
				tree.put("db",(new HistoricalMarketData(this)).getDB());
				return tree;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,null);
				throw x;
			}
		}
		
		/**
		 * get the strategy field table
		 * @param mtable
		 * @return
		 * @throws Exception
		 */
		public List getStrategyFieldTables(String mtable) throws Exception
		{
			try
			{
				
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalStrgyContractData(this)).getDB());
				utilDB.connectDB((new HistoricalStrgyContractData(this)).getDB());
				List returnValue = utilDB.listFieldTables(utilDB.connection(),mtable);
				utilDB.closeDB();
				
				return returnValue;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"mtable:"+mtable);
				throw x;
			}
		}
		/**
		 * get fundmaental field table
		 * @param fundamental
		 * @return
		 * @throws Exception
		 */
		public List getFundamentalFieldTables(String fundamental) throws Exception
		{
			try
			{
				
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalFundamentalData(this)).getDB());
				utilDB.connectDB((new HistoricalFundamentalData(this)).getDB());
				List returnValue = utilDB.listFieldTables(utilDB.connection(),fundamental);
				utilDB.closeDB();
				
				return returnValue;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"mtable:"+fundamental);
				throw x;
			}
		}
		
		public String generateStrategyContracts(String fieldTable,
				boolean allCommoditiesSelected,String dateQuery,Vector commodities,String commString) throws Exception
		{
			try
			{
				// With all commodities selected, contracts are gathered across every commodity
				// table that matches fieldTable. Otherwise only fieldTable's own titles are
				// listed, and dateQuery, commodities and commString are ignored.
				if (allCommoditiesSelected)
				{
					return generateAllContracts((new HistoricalStrgyContractData(this)).getDB(),fieldTable,dateQuery,commodities,commString);
				}else
				{
					return generateContracts((new HistoricalStrgyContractData(this)).getDB(),fieldTable);
				}
				
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"fieldtable:"+fieldTable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);
				throw x;
			}
		}
		
		public String generateFundamentalContracts(String fieldTable,
				boolean allCommoditiesSelected,String dateQuery,Vector commodities,String commString) throws Exception
				{
			try
			{
				// Same split as generateStrategyContracts, against the fundamental database.
				if (allCommoditiesSelected)
				{
					return generateAllContracts((new HistoricalFundamentalData(this)).getDB(),fieldTable,dateQuery,commodities,commString);
				}else
				{
					return generateContracts((new HistoricalFundamentalData(this)).getDB(),fieldTable);
				}
				
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"fieldtable:"+fieldTable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);
				throw x;
			}
				}
		
		
		public String generateMarketContracts(String fieldTable,
				boolean allCommoditiesSelected,String dateQuery,Vector commodities,String commString) throws Exception
		{
			try
			{
				// Same split as generateStrategyContracts, against the market database.
				if (allCommoditiesSelected)
				{
					return generateAllContracts((new HistoricalMarketData(this)).getDB(),fieldTable, dateQuery, commodities,commString);
				}else
				{
					return generateContracts((new HistoricalMarketData(this)).getDB(),fieldTable);
				}
				
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"fieldtable:"+fieldTable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);
				
				throw x;
			}
		}
		
		protected String generateContracts(String db,String fieldTable) throws Exception
		{
			// The ContractDB is bound to fieldTable, so getContractTitles returns that table's
			// contracts. The titles are joined with CRLF, and an empty list gives an empty string.
			ContractDB cmdb = new SuperDB().getContractDB(fieldTable,db);
			cmdb.connectDB(db);
			List returnValue = cmdb.getContractTitles(cmdb.connection());
			cmdb.closeDB();
			String value="";
			Iterator it = returnValue.iterator();
			while (it.hasNext())
			{
				String data = (String)it.next();
				value=value+(!value.equals("")?"\r\n":"")+data;
			}
			return value;
		}
		
		
		
	
		
		
		/**
		 * generate all contracts
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		protected String generateAllContracts(String db,String fieldTable,String dateQuery,Vector commodities,String commString) throws Exception
		{
			UtilDB utilDB=null;
			try
			{
			utilDB= new SuperDB().getUtilDB(db);
			utilDB.connectDB(db);
			// The date condition is passed through MySQLDateQueryGen only when the connection uses
			// the MySQL driver.
			if (utilDB.isMySQLDriver())
			{
				dateQuery = MySQLDateQueryGen.convertFromSQL(dateQuery);
				log.debug("datequery:"+dateQuery);
			}
			InputStringTokenParser parser = new InputStringTokenParser(commString);
			
			// The caller's commodities vector is changed in place: lower-cased free-text tokens
			// from commString are appended, and the caller sees them afterwards.
			commodities.addAll(parser.parseFreeTextTokensLowerCase());
			log.debug("db:"+db);
			List lists = utilDB.listAllTables4Commodities(utilDB.connection(),fieldTable,commodities);
			
			log.debug("commtables:"+lists);
			Iterator it = lists.iterator();
			int i=0;
			String tables="";
			
			while (it.hasNext())
			{

				String table = (String)it.next();
				
				if (i>0)
				{
					tables=tables+"\n UNION ALL ";
					
				}
				// Each matching table adds a select that tags its rows with the table name in
				// tbl_name, joined by UNION ALL. For example, tables t1 and t2 with condition d
				// give select *,'t1' as tbl_name FROM t1 WHERE d UNION ALL select *,'t2' as
				// tbl_name FROM t2 WHERE d.
				tables=tables+" select *,'"+table+"' as tbl_name FROM "+table+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery+" ":"");
			
			i++;
				
			}
			
			
			log.debug("jointables:"+tables);
			// When no table matches, the union text stays empty and an exception is thrown before
			// any query runs.
			if (tables!=null&&tables.equals(""))
			{
				throw new Exception("Data found for this commodity/security and field combination");
			}
			// The result maps each table name to a Vector of contract titles, which is read back
			// per table below.
			Map contracts = utilDB.listAllContractTitles(utilDB.connection(),tables);
			log.debug("contracts:"+contracts);
			utilDB.closeDB();
			
			utilDB.closeDB();
			
			
			String value="";
			// The output follows the table order of lists, not the map's key order. Tables without
			// an entry contribute nothing.
			it=lists.iterator();
			while (it.hasNext())
			{
			String table = (String)it.next();
			Vector vec = (Vector)contracts.get(table);
			if (vec!=null)
			{
				Iterator it2 = vec.iterator();
				while (it2.hasNext())
				{
					String data = (String)it2.next();
					value=value+(!value.equals("")?"\r\n":"")+data;
				}
				
			}
			}
			
			return value;
			}catch (Exception x)
			{
				throw x;
			}finally
			{
				// Closing here also covers the failure paths taken after the connection was
				// opened.
				if (utilDB!=null)
					utilDB.closeDB();
			}
		}
		
		/**
		 * generate XL Query
		 * @param fieldTable
		 * @param nmonths
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQueryPlain(String fieldTable,int nmonths)
		throws Exception
		{
			try
			{
				// Builds a pivot query over fieldTable in the market database. Each contract title
				// becomes a MAX(CASE WHEN contract=... THEN val END) column, and rows are grouped
				// by cdate, newest first.
				ContractDB cmdb = new SuperDB().getContractDB(fieldTable,(new HistoricalMarketData(this)).getDB());
				cmdb.connectDB((new HistoricalMarketData(this)).getDB());
				List returnValue = cmdb.getContractTitles(cmdb.connection());
				cmdb.closeDB();
				String value="SELECT cdate ";
				Iterator it = returnValue.iterator();
				while (it.hasNext())
				{
					String data = (String)it.next();
					value=value+",\r\nMAX(CASE WHEN contract='"+data+"' THEN val END) AS "+data+" ";
				}
				// The window covers the last nmonths months; for example, nmonths 3 gives
				// DATEADD(m,-3,current_timestamp). For MySQL, the whole text is then passed
				// through MySQLDateQueryGen.
				value=value+"\r\nFROM "+fieldTable+" WHERE cdate>=DATEADD(m,-"+nmonths+",current_timestamp) GROUP BY cdate ORDER BY cdate DESC";
				if (cmdb.isMySQLDriver())
				{
					value = MySQLDateQueryGen.convertFromSQL(value);
				}
				return value;
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"fieldtable:"+fieldTable+" nmonths:"+nmonths);
				throw x;
			}
		}
		
		
		/**
		 * generate SQL XL in query format
		 * @param fieldTable
		 * @param dateQuery
		 * @param contracts
		 * @param allCommodities
		 * @param commodities
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQueryStrategy(String fieldTable,String dateQuery,String contracts,boolean allCommodities,Vector commodities,String commString) throws Exception
		{
			// Delegates to StrategyMgmt's generator with the strategy-contract database name.
			StrategyMgmt mgmt = new StrategyMgmt();
			if (allCommodities)
			{
				return mgmt.generateSQLXLQuery2((new HistoricalStrgyContractData(this)).getDB(),fieldTable,dateQuery,contracts,commodities,commString);
			}
			else
			{
				return mgmt.generateSQLXLQuery2((new HistoricalStrgyContractData(this)).getDB(),fieldTable,dateQuery,contracts,commodities,commString);
			}
		}
		
		public String generateSQLXLQueryFundamental(String fieldTable,String dateQuery,String contracts,boolean allCommodities,Vector commodities,String commString) throws Exception
		{
			StrategyMgmt mgmt = new StrategyMgmt();
			// With all commodities, StrategyMgmt builds the union across commodity tables.
			// Otherwise generateSQLXLQuery1 reads fieldTable alone.
			if (allCommodities)
			{
				return mgmt.generateSQLXLQuery2((new HistoricalFundamentalData(this)).getDB(),fieldTable,dateQuery,contracts,commodities,commString);
			}
			else
			{
				return mgmt.generateSQLXLQuery1((new HistoricalFundamentalData(this)).getDB(),fieldTable,dateQuery,contracts);
			}
		}
		/**
		 * generate SQL XL in query format
		 * @param fieldTable
		 * @param dateQuery
		 * @param contracts
		 * @param allCommodities
		 * @param commodities
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQuery(String fieldTable,String dateQuery,String contracts,boolean allCommodities,Vector commodities,String commString) throws Exception
		{
			// Market version of the same choice, using this class's union builder
			// generateSQLXLQuery2 or its single-table builder generateSQLXLQuery1.
			if (allCommodities)
			{
				return generateSQLXLQuery2((new HistoricalMarketData(this)).getDB(),fieldTable,dateQuery,contracts,commodities,commString);
			}
			else
			{
				return generateSQLXLQuery1((new HistoricalMarketData(this)).getDB(),fieldTable,dateQuery,contracts);
			}
		}
		
		
		/**
		 * get SQL XL Query
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQuery1(String db,String fieldTable,String dateQuery,String contracts)
		throws Exception
		{
			try
			{
				// The requested contracts become lower-cased tokens. An empty list means every
				// title of fieldTable becomes a column.
				Vector vcontracts = new InputStringTokenParser(contracts).parseFreeTextTokensLowerCase();
				ContractDB cmdb = new SuperDB().getContractDB(fieldTable, db);
				cmdb.connectDB(db);
				// Titles are fetched with the unconverted dateQuery. Only the text placed in the
				// returned WHERE clause goes through the MySQL conversion.
				List contracTitles = cmdb.getContractTitles(cmdb.connection(), dateQuery);
				if (cmdb.isMySQLDriver())
				{
					dateQuery = MySQLDateQueryGen.convertFromSQL(dateQuery);
				}
				
				cmdb.closeDB();
				String value="SELECT cdate ";
				Iterator it = contracTitles.iterator();
				while (it.hasNext())
				{
					String data = (String)it.next();
					// A title is kept when no contracts were requested, or when its lower-cased
					// form is among the tokens; for example, a request for ab1 keeps the title
					// AB1.
					if (vcontracts.size()<1)
					{
						value=value+",\r\nMAX(CASE WHEN contract='"+data+"' THEN val END) AS '"+data+"' ";
					}else if (vcontracts.size()>0 && vcontracts.contains(data.toLowerCase()))
					{
						value=value+",\r\nMAX(CASE WHEN contract='"+data+"' THEN val END) AS '"+data+"' ";
					}
				}
				
				// No WHERE clause is added when dateQuery is null or empty.
				value=value+"\r\nFROM "+fieldTable+" "+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery:"")+" GROUP BY cdate ORDER BY cdate DESC";
				return value;
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"db:"+db+",fieldtable:"+fieldTable+",datequery:"+dateQuery+",contracts:"+contracts);
				throw x;
			}
		}
		
		/**
		 * get SQL XL Query
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQuery2(String db1,String fieldTable,String dateQuery,String contracts,Vector commodities,String commString)
		throws Exception
		{
			ContractDB cmdb = null;
			try
			{
				Vector vcontracts = new Vector();
				if (contracts!=null&&!contracts.equals(""))
				{
					// The separator is a comma whenever one occurs, and CR/LF otherwise.
					// StringTokenizer treats \r and \n each as a delimiter and drops empty tokens,
					// so a,b,,c gives a, b and c.
					String sep=contracts.indexOf(",")>=0?",":"\r\n";
				
					StringTokenizer st =new StringTokenizer(contracts,sep);
				
					while (st.hasMoreTokens())
					{
						String contract = st.nextToken();
						vcontracts.add(contract.toLowerCase());
					}
				}
				if (commString!=null&&!commString.equals(""))
				{
					String sep=commString.indexOf(",")>=0?",":"\r\n";
				
					StringTokenizer st =new StringTokenizer(commString,sep);
				
					while (st.hasMoreTokens())
					{
						String contract = st.nextToken();
						// commString tokens are appended, lower-cased, to the caller's commodities
						// vector, which is then used to choose the tables.
						commodities.add(contract.toLowerCase());
					}
				}
				cmdb = new SuperDB().getContractDB(fieldTable, db1);
				cmdb.connectDB(db1);
				
				if (cmdb.isMySQLDriver())
				{
					dateQuery = MySQLDateQueryGen.convertFromSQL(dateQuery);
				}
				
				UtilDB utilDB= new SuperDB().getUtilDB(db1);
				log.debug("fieldtable:"+fieldTable+" commodities11:"+commodities);
				// This UtilDB is never connected itself. Its calls run over the ContractDB
				// connection, which cmdb owns and closes.
				List lists =utilDB.listAllTables4Commodities(cmdb.connection(), fieldTable, commodities);
				
				
				int i=0;
				Iterator it = lists.iterator();
				String jointables="";
				String ctables="";
				log.debug("commodities:"+commodities);
				if (utilDB.isMySQLDriver())
				{
					dateQuery=MySQLDateQueryGen.convertFromSQL(dateQuery);
				}
				while (it.hasNext())
				{

					String table = (String)it.next();
					
					
					
					if (i>0)
						{
						jointables=jointables+"\n UNION ALL ";
					
						ctables = ctables+"\n UNION ALL ";
						}
						// Two unions are built over the same tables. jointables holds the plain
						// rows and feeds the final query. ctables adds tbl_name and is used only
						// to look up contract titles.
						jointables=jointables+" select * FROM "+table+" "+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery+" ":"");
						ctables=ctables+" select *,'"+table+"' as tbl_name FROM "+table+" "+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery+" ":"");
					
						i++;
					
					
				}
				log.debug("join tables:"+jointables);
				// No matching table means an empty union and an exception before any query runs.
				if(ctables!=null&&ctables.equals(""))
				{
					throw new Exception("Data found for this commodity/security and field combination");
				}
				
					List contractTitles=null;
				
				Map tableContracts=null;
				
					// With explicit contracts, a flat lower-cased title list is enough for the
					// membership test. Otherwise the titles are needed per table, so that every
					// one becomes a column.
					if (vcontracts.size()>0)
					{
						contractTitles = utilDB.listAllContractTitles2LCase(cmdb.connection(),ctables);
					
					}
					else
					{
						tableContracts = utilDB.listAllContractTitles(cmdb.connection(),ctables);
					}
				cmdb.closeDB();
					
					String value="SELECT cdate ";
					if (vcontracts.size()>0)
					{
					Iterator it11 = vcontracts.iterator();
					while (it11.hasNext())
					{
						String data = (String)it11.next();
						// Requested contracts that are absent from the data are dropped. The kept
						// ones are upper-cased in both the CASE test and the alias, so a request
						// for ab1 matches rows whose contract is AB1.
						if (contractTitles.contains(data))
						{
							value=value+",\r\nMAX(CASE WHEN contract='"+(data.toUpperCase())+"' THEN val END) AS '"+(data.toUpperCase())+"' ";
						}
					}
					}
					else
					{	
						int sizeoftickers=0;
					
					it = lists.iterator();
					while (it.hasNext())
					{
						String table = (String)it.next();
						Vector data1 = (Vector)tableContracts.get(table);
						
						if (data1!=null)
						{
							sizeoftickers = sizeoftickers+data1.size();
							Iterator it12 = data1.iterator();
							while (it12.hasNext())
							{
								String data = (String)it12.next();
								value=value+",\r\nMAX(CASE WHEN contract='"+data+"' THEN val END) AS '"+data+"' ";
							}
						}
					}
					// The limit applies only to the all-contracts path and is checked after the
					// column text is built: 4001 titles throw, 4000 pass.
					if (sizeoftickers>4000)
					{
						throw new Exception("Total # of Securities found "+sizeoftickers+", It supports only less than 4000 securities, please specify instead of selecting all");
					}
					}
					
					
					// The pivot runs over the plain union, aliased outertable, grouped by cdate
					// with the newest first.
					value=value+"\r\nFROM ("+jointables+") as outertable";
					value=value+" GROUP BY cdate ORDER BY cdate DESC";
				
				log.debug("generated query:"+value);
				return value;
			}
			catch (Exception x)
			{
				// The context records the values as they stand when the failure happens, including
				// any appended commodities or converted date text.
				ClientErrorMgmt.reportError(x,"db:"+db1+",fieldtable:"+fieldTable+",datequery:"+dateQuery+",contracts:"+contracts+",commodities:"+commodities+", commString:"+commString);
				throw x;
			}finally
			{
				if (cmdb!=null)
					cmdb.closeDB();
			}
		}

		/**
		 * to generate xls file
		 * @param db1
		 * @param fieldTable
		 * @param dateQuery
		 * @param contracts
		 * @param commodities
		 * @param commString
		 * @return
		 * @throws Exception
		 */
		public String generateSQLXLQuery2XLS(String db1,String fieldTable,String dateQuery,String contracts,Vector commodities,String commString)
		throws Exception
		{
			ContractDB cmdb = null;
			try
			{
				Vector vcontracts = new Vector();
				if (contracts!=null&&!contracts.equals(""))
				{
					String sep=contracts.indexOf(",")>=0?",":"\r\n";
				
					StringTokenizer st =new StringTokenizer(contracts,sep);
				
					while (st.hasMoreTokens())
					{
						String contract = st.nextToken();
						vcontracts.add(contract.toLowerCase());
					}
				}
				if (commString!=null&&!commString.equals(""))
				{
					String sep=commString.indexOf(",")>=0?",":"\r\n";
				
					StringTokenizer st =new StringTokenizer(commString,sep);
				
					while (st.hasMoreTokens())
					{
						String contract = st.nextToken();
						commodities.add(contract.toLowerCase());
					}
				}
				cmdb = new SuperDB().getContractDB(fieldTable, db1);
				cmdb.connectDB(db1);
				
			
				UtilDB utilDB= new SuperDB().getUtilDB(db1);
				if (utilDB.isMySQLDriver())
				{
					dateQuery=MySQLDateQueryGen.convertFromSQL(dateQuery);
				}
				// Each list entry is a ValueObject whose getValue() is a table name. That name is
				// used both as the FROM target and as the tag on its rows.
				List lists =utilDB.listAllTables4Commodities2(cmdb.connection(), fieldTable, commodities);
				
				
				int i=0;
				
				String jointables="";
				log.debug("commodities:"+commodities);
				for (Iterator itv= lists.iterator();itv.hasNext();)
				{
					ValueObject vobj = (ValueObject)itv.next();
					
						if (i>0)
						{
						jointables=jointables+"\n UNION ALL ";
						}
						// Adds a securities column that joins contract and table name with a dot;
						// for example, contract AB1 in table xy_px gives AB1.xy_px. MySQL uses
						// concat(), while other drivers use the + operator.
						if (utilDB.isMySQLDriver())
							jointables=jointables+" select *,'"+vobj.getValue()+"' as tbl_name,concat(contract,'."+vobj.getValue()+"') as securities FROM "+vobj.getValue()+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery+" ":"");
						else
							jointables=jointables+" select *,'"+vobj.getValue()+"' as tbl_name,contract+'."+vobj.getValue()+"' as securities FROM "+vobj.getValue()+(dateQuery!=null&&!dateQuery.equals("")?"  WHERE "+dateQuery+" ":"");
					
						i++;
					
					
				}
				log.debug("join tables:"+jointables);
				if(jointables!=null&&jointables.equals(""))
				{
					throw new Exception("Data found for this commodity/security and field combination");
				}
				
				log.debug("-----"+(new Date())+"-----------------");
			
				Map tableContracts=null;
			
				if (vcontracts.size()>0)
				{
					tableContracts = utilDB.listAllContractTitles2(cmdb.connection(),jointables);
				
				}
				else
				{
					tableContracts = utilDB.listAllContractTitles2(cmdb.connection(),jointables);
				}
				cmdb.closeDB();
			
				
					String value="SELECT cdate ";
						int sizeoftickers=0;
					
					for (Iterator it= lists.iterator();it.hasNext();)
					{
						ValueObject vobj = (ValueObject)it.next();
						Vector data1 = (Vector)tableContracts.get(vobj.getValue());
						// The column prefix is the table name up to its first underscore,
						// upper-cased, so xy_px gives XY. A name without an underscore makes
						// indexOf return -1, and substring then throws.
						String prefix=vobj.getValue().substring(0,vobj.getValue().indexOf("_")).toUpperCase();
						if (data1!=null)
						{
							sizeoftickers = sizeoftickers+data1.size();
							for (Iterator it2 = data1.iterator();it2.hasNext();)
							{
							String data = (String)it2.next();
							// Matching on the securities key keeps the same contract in different
							// tables apart, for example as columns 'XY AB1' and 'ZW AB1'.
							value=value+",\r\nMAX(CASE WHEN securities='"+data+"."+vobj.getValue()+"' THEN val END) AS '"+prefix+" "+data+"' ";
							}
						}
					}
					// Same 4000-title limit as generateSQLXLQuery2, counted over all tables.
					if (sizeoftickers>4000)
					{
						throw new Exception("Total # of Securities found "+sizeoftickers+", It supports only less than 4000 securities, please specify instead of selecting all");
					}
					
					
					value=value+"\r\nFROM ("+jointables+") as outertable";
					value=value+" GROUP BY cdate ORDER BY cdate DESC";
					
				
				return value;
			}
			catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"db:"+db1+",fieldtable:"+fieldTable+",datequery:"+dateQuery+",contracts:"+contracts+",commodities:"+commodities+", commString:"+commString);
				throw x;
			}finally
			{
				if (cmdb!=null)
					cmdb.closeDB();
			}
		}

		
		/**
		 * remove field table
		 * @param field
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public List removeFieldTable(String field,String fieldTable)
		throws Exception
		{
			// Throws unless the session carries the admin flag that loginAsAdmin sets.
			if (!isAdminLoggedIn())
				throw new Exception("You're not authorized to use this functionalities");
			boolean returnValue=false;
			List lists=null;
			// The connection is opened before the try, so a connect failure leaves nothing to
			// close. Once it is open, finally always closes it.
			UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalMarketData(this)).getDB());
			utilDB.connectDB((new HistoricalMarketData(this)).getDB());
			try
			{
				// On success, returns the refreshed admin field list for fieldTable. A false
				// result becomes an exception.
				returnValue = utilDB.removeFieldTable(utilDB.connection(), field);
				if (returnValue)
				{
					lists = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
				}else
				{
					throw new Exception("Couldn't delete the field");
				}
				return lists;
			}finally
			{
				utilDB.closeDB();
			}
		}
		
		public List removeFieldTableStrategy(String field,String fieldTable)
				throws Exception
				{
					// Same admin-only removal as removeFieldTable, on the strategy-contract
					// database.
					if (!isAdminLoggedIn())
						throw new Exception("You're not authorized to use this functionalities");
					boolean returnValue=false;
					List lists=null;
					UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalStrgyContractData(this)).getDB());
					utilDB.connectDB((new HistoricalStrgyContractData(this)).getDB());
					try
					{
						returnValue = utilDB.removeFieldTable(utilDB.connection(), field);
						if (returnValue)
						{
							lists = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
						}else
						{
							throw new Exception("Couldn't delete the field");
						}
						return lists;
					}finally
					{
						utilDB.closeDB();
					}
				}
		
		
		public List removeFieldTableFundamental(String field,String fieldTable)
				throws Exception
				{
					// Same admin-only removal as removeFieldTable, on the fundamental database.
					if (!isAdminLoggedIn())
						throw new Exception("You're not authorized to use this functionalities");
					boolean returnValue=false;
					List lists=null;
					UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalFundamentalData(this)).getDB());
					utilDB.connectDB((new HistoricalFundamentalData(this)).getDB());
					try
					{
						returnValue = utilDB.removeFieldTable(utilDB.connection(), field);
						if (returnValue)
						{
							lists = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
						}else
						{
							throw new Exception("Couldn't delete the field");
						}
						return lists;
					}finally
					{
						utilDB.closeDB();
					}
				}
		
		/**
		 * get field data for admin purpose
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public List getFields4Admin(String fieldTable)
		throws Exception
		{
			try
			{
				// Returns the admin field listing for fieldTable from the market database. Unlike
				// the removal methods, it performs no admin check.
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalMarketData(this)).getDB());
				utilDB.connectDB((new HistoricalMarketData(this)).getDB());
				List retValue = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
				utilDB.closeDB();
				return retValue;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"mtable"+fieldTable);
				
				throw x;
			}
		}


		
		/**
		 * get strategy field data
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public List getFields4AdminStrategy(String fieldTable)
		throws Exception
		{
			try
			{
				// Same listing as getFields4Admin, from the strategy-contract database.
				UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalStrgyContractData(this)).getDB());
				utilDB.connectDB((new HistoricalStrgyContractData(this)).getDB());
				List retValue = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
				utilDB.closeDB();
				return retValue;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"mtable"+fieldTable);
				
				throw x;
			}
		}
		
		/**
		 * get fundamental field data
		 * @param fieldTable
		 * @return
		 * @throws Exception
		 */
		public List getFields4AdminFundamental(String fieldTable)
				throws Exception
				{
					try
					{
						// Same listing as getFields4Admin, from the fundamental database.
						UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalFundamentalData(this)).getDB());
						utilDB.connectDB((new HistoricalFundamentalData(this)).getDB());
						List retValue = utilDB.listFieldTables4Admin(utilDB.connection(),fieldTable);
						utilDB.closeDB();
						return retValue;
					}catch (Exception x)
					{
						ClientErrorMgmt.reportError(x,"mtable"+fieldTable);
						
						throw x;
					}
				}
		public boolean testDownloadXL(String[] securities,String[] futures,int ndays)
		throws Exception
		{
			// Returns true once process() completes. Any exception propagates without being
			// reported.
			XLStaticWriter writer = new XLStaticWriter((new HistoricalMarketData(this)).getDB(),securities,futures,ndays);
			writer.process();
			return true;
		}

		
		
		
		protected Map getCurrentFiles(String folder) throws Exception
		{
			try
				{
			// Summarises a current-data folder by name, newest modification date and file count. A
			// null array from CurrentData.getFiles marks the folder as not found.
			File files[] = CurrentData.getFiles(folder);
			TreeMap tree = new TreeMap();
			if (files!=null)
			{
			Vector vec = new Vector();
			Date d = null;
			for (int i=0; i<files.length;i++)
			{
				vec.add(files[i].getName());
				// Keeps the latest lastModified time, starting from the first file's time.
				if (d!=null&&d.before(new Date(files[i].lastModified())))
						{
					d = new Date(files[i].lastModified());
						}else if (d==null)
					{
					d = new Date(files[i].lastModified());
					}
			}
			tree.put("sourcefolder",folder);
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			
			// An existing but empty folder gets only sourcefolder, with no recentdate or
			// filescount.
			if (files.length>0)
			{
			String date = formatter.format(d);
			// When the newest date formats the same as today's date, (Today) is appended to it.
			date=formatter.format(d).equals(formatter.format(new Date()))?date+" (Today)":date;
			tree.put("recentdate", date);
			tree.put("filescount",files.length);
			}
			}else
			{
				tree.put("sourcefolder","Folder:"+folder+" not found");
			}
			return tree;
			}catch (Exception x)
			{
				throw x;
			}
		}
		
		
		public Map getFilesInfo() throws Exception
		{
			
			try
			{
				TreeMap tree = new TreeMap();
				// Each category maps to a history/current pair of folder summaries, taken from the
				// folders of its Historical* and Current* helpers.
				tree.put("market", getMarketFiles());
				
				tree.put("securities", new SecuritiesMgmt().getSecuritiesFiles());
				tree.put("sec_lastsync", new SecuritiesMgmt().lastSyncDetails());
				tree.put("strategy", getStrategyFiles((new HistoricalStrgyContractData(this)).getFolder(), (new CurrentStrgyContractData(this)).getFolder()));
				tree.put("strategy_a", getStrategyFiles((new HistoricalStrgyAllocationData(this)).getFolder(),(new CurrentStrgyAllocationData(this)).getFolder()));
				tree.put("strategy_i", getStrategyFiles((new HistoricalStrgyIndicatorData(this)).getFolder(),(new CurrentStrgyIndicatorData(this)).getFolder()));
				tree.put("model", getStrategyFiles((new HistoricalModelData(this)).getFolder(),(new CurrentModelData(this)).getFolder()));
				tree.put("tanker", getStrategyFiles((new HistoricalTankerData(this)).getFolder(),(new CurrentTankerData(this)).getFolder()));
				tree.put("weather", getStrategyFiles((new HistoricalWeatherData(this)).getFolder(),(new CurrentWeatherData(this)).getFolder()));
				tree.put("fundamental", getFundamentalFiles());
				// Synchronization details sit beside the folder data, so one call fills the admin
				// files view.
				tree.put("lastsync", lastSyncDetails());
				
				return tree;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,null);
	            x.printStackTrace();
				throw x;
			}
		}
		private Map getMarketFiles() throws Exception
		{
			try
			{
				TreeMap tree = new TreeMap();
				tree.put("history", getHistoricalFiles((new HistoricalMarketData(this)).getFolder()));
				tree.put("current",getCurrentFiles((new CurrentMarketData(this)).getFolder()));
				return tree;
			}
			catch (Exception x)
			{
				throw x;
			}
		}
		
		
		private Map getStrategyFiles(String history,String current) throws Exception
		{
			// Used for every category except market and fundamental, whose own wrappers build the
			// same history/current pair.
			TreeMap tree = new TreeMap();
			tree.put("history", getHistoricalFiles(history));
			tree.put("current", getCurrentFiles(current));
			return tree;
		}
		private Map getFundamentalFiles() throws Exception
		{
			TreeMap tree = new TreeMap();
			tree.put("history", getHistoricalFiles((new HistoricalFundamentalData(this)).getFolder()));
			tree.put("current", getCurrentFiles((new CurrentFundamentalData(this)).getFolder()));
			return tree;
		}

		private Map lastSyncDetails() throws Exception
		{
			TreeMap tree = new TreeMap(); 
			 SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
			
			// Reads the last synchronization date and the day count from the market database, both
			// measured against now. lastdate is omitted when no date is found.
			UtilDB utilDB= new SuperDB().getUtilDB((new HistoricalMarketData(this)).getDB());
			utilDB.connectDB((new HistoricalMarketData(this)).getDB());
			try
			{
			Date d = utilDB.lastSyncDate(utilDB.connection(), new Date());
			if (d!=null)
			{
			tree.put("lastdate",formatter.format(d));
			}
			tree.put("days",utilDB.lastSyncDays(utilDB.connection(), new Date()));
			}finally
			{
				utilDB.closeDB();
			}
			// mappingloc is the configured mapping path, and mappingfolder is its parent
			// directory, the same folder synchronizeXML searches.
			tree.put("mappingloc",Config.getString("xls_mkt_bloomberg_mapping"));
			tree.put("mappingfolder",(new File(Config.getString("xls_mkt_bloomberg_mapping"))).getParent());
			return tree;
		}
		
		protected Map getHistoricalFiles(String folder) throws Exception
		{
			try
			{
			// Same summary as getCurrentFiles, listed through HistoricalData.getFiles.
			File files[] = HistoricalData.getFiles(folder);
			TreeMap tree = new TreeMap();
			if (files!=null)
			{
			Vector vec = new Vector();
			Date d = null;
			for (int i=0; i<files.length;i++)
			{
				vec.add(files[i].getName());
				if (d!=null&&d.before(new Date(files[i].lastModified())))
						{
					d = new Date(files[i].lastModified());
						}else if (d==null)
					{
					d = new Date(files[i].lastModified());
					}
			}
			tree.put("sourcefolder",folder);
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			
			if (files.length>0)
			{
			String date = formatter.format(d);
			date=formatter.format(d).equals(formatter.format(new Date()))?date+" (Today)":date;
			tree.put("recentdate", date);
			tree.put("filescount",files.length);
			}
			}else
			{
				tree.put("sourcefolder","Folder:"+folder+" not found");
			}
			return tree;
			}catch (Exception x)
			{
				throw x;
			}
		}
		
		public boolean synchronize(int ndays)
		throws Exception
		{
			try
			{
				// Builds a SyncManager for the market database with the configured mapping
				// location and calls start(). true is returned once start() returns.
				String mappingLoc = Config.getString("xls_mkt_bloomberg_mapping");
				String db =(new HistoricalMarketData(this)).getDB();
				 
		 		SyncManager manager = new SyncManager(ndays,this,mappingLoc,db);
		 		manager.start();
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x," lastndays:"+ndays);
				throw x;
			}
			return true;
			
		}

		
		public boolean synchronizeXML(int ndays,String xmlfilename)
				throws Exception
				{
					try
					{
						// The XML file is looked up in the mapping file's folder, so x.xml becomes
						// that folder plus x.xml. A missing file is reported and rethrown.
						String path=(new File(Config.getString("xls_mkt_bloomberg_mapping"))).getParent()+File.separator+xmlfilename;
						
						
						if (!(new File(path)).exists())
						{
						throw new Exception("XML file does not exist");
						}
						String mappingLoc = Config.getString("xls_mkt_bloomberg_mapping");
						String db =(new HistoricalMarketData(this)).getDB();
						 
				 		
				 		SyncManager manager = new SyncManager(ndays,this,mappingLoc,db);
				 		manager.setFilename(xmlfilename);
				 		// Unlike synchronize, this sets a specific filename and turns off the
				 		// sync-date update before start().
				 		manager.setUpdatesyncdate(false);
				 		manager.start();
					}catch (Exception x)
					{
						ClientErrorMgmt.reportError(x," lastndays:"+ndays+" filename:"+xmlfilename);
						throw x;
					}
					return true;
					
				}
				

		
		public Map getBloombergLive(String daterange,String datefrom,String dateto,String securities,String sector,String field,int mode,int outputTo)
		throws Exception
		{
			try
			{
			// A daterange of the form unit,count overrides datefrom and dateto. The unit is ndays,
			// nweeks, nmonths or nyears; for example, nweeks,2 sets datefrom 14 days back and
			// dateto today, both formatted yyyyMMdd.
			if (daterange!=null&&!daterange.equals(""))
			{
				StringTokenizer ndaysTokenizer = new StringTokenizer(daterange,",");
				// Anything other than exactly two comma tokens is rejected. A non-numeric count
				// throws NumberFormatException, and an unknown unit leaves datefrom at today.
				if (ndaysTokenizer.countTokens()!=2)
				{
					throw new Exception("Invalid syntax on Date Range, inputted query:"+daterange);
				}
				String unit = ndaysTokenizer.nextToken();
				int count = Integer.parseInt(ndaysTokenizer.nextToken());
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				if (unit.equalsIgnoreCase("ndays"))
				{
				c.add(Calendar.DATE, -count);
				}
				if (unit.equalsIgnoreCase("nweeks"))
				{
				c.add(Calendar.DATE, -count*7);
				}
				if (unit.equalsIgnoreCase("nmonths"))
				{
				c.add(Calendar.MONTH, -count);
				}
				if (unit.equalsIgnoreCase("nyears"))
				{
				c.add(Calendar.YEAR,-count);
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				datefrom = formatter.format(c.getTime());
				dateto = formatter.format(new Date());
			}
			
			ConnectBloomberg bl = null;
			XMLCommodity comm = new XMLCommodity();
			comm.setContracts(securities);
			// The order of this list fixes the column order used throughout the result.
			List contracts = comm.getContractsAsList();
			
			// Mode 0 uses one constructor argument order and every other mode uses the other; only
			// mode 0 posts a connecting message.
			if (mode==0)
			{
				setMessageClientServe("Connecting Bloomberg Server...");
			bl = new ConnectBloomberg(contracts,datefrom,dateto,field,sector,this);
			}else
			{
				bl = new ConnectBloomberg(field,datefrom,dateto,contracts,sector,this);
			}
			Vector dataFromBl = bl.getData();
			Vector uniqueDates = new Vector();
			uniqueDates.addAll(bl.getUniqueDates());
			// One slot per contract. It is cloned for every date, so rows never share an array.
			double nullelement []=new double[contracts.size()];
				
			/**
			 * every contract value starts at zero
			 */
			 TreeMap tree = new TreeMap();
			Vector rowValues = new Vector();
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			// Rows are keyed by date in a TreeMap, so tree.values() comes out in ascending date
			// order. rowValues keeps uniqueDates order, and generateXLFile pairs the two by index.
			for (int i=0; i<uniqueDates.size();i++)
			{
				Date cdate = (Date)uniqueDates.get(i);
				double values[]=nullelement.clone();
				tree.put(cdate,values);
				String dateStr = formatter.format(cdate);
				rowValues.add(dateStr);
			}
			setMessageClientServe("Processing generating output");
			/**
			 * Go through the contracts data
			 */
			
			Iterator it = dataFromBl.iterator();
			while (it.hasNext())
			{
				Contract contract = (Contract)it.next();
				// Every returned contract must have a date from getUniqueDates and a name in
				// contracts. Otherwise the row lookup gives null, or indexOf gives -1 and the
				// assignment fails.
				double values[]=(double[])tree.get(contract.getCdate());
				int contractIndex = contracts.indexOf(contract.getName());
				if (values.length>contractIndex)
				{
					values[contractIndex]=contract.getValue();
				}
			}
			
			TreeMap map = new TreeMap();

			// outputTo 1 stores a workbook in the session and returns only its id under xlid. Any
			// other value returns the row, col and data parts for direct display.
			if (outputTo==1)
			{
				String xlfile = generateXLFile(rowValues,contracts,tree.values());
				map.put("xlid", xlfile);
			}else
			{
				map.put("row", rowValues);
				map.put("col", contracts);
				map.put("data", tree.values());
			}
			return map;
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"daterange:"+daterange+",datefrom:"+datefrom+",dateto:"+dateto+",securities:"+securities+",sector:"+sector+",field:"+field+",mode:"+mode+",outputto:"+outputTo);
				throw x;
			}
		}
		
		private String generateXLFile(Vector rowValues,List list, Collection cols) throws Exception
		{
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("worksheet1");
			HSSFRow row=null;
			
				// Row 0 holds the contract names from column 1 onward. Column 0 of the later rows
				// holds the dates. Row and cell indexes are cast to short, so they must stay below
				// 32768.
				row=sheet.createRow((short)0);
				for (int j=0;j<list.size();j++)
				{
					HSSFCell cell = row.createCell((short)(j+1));
					cell.setCellValue((String)list.get(j));
				}
				
			
			int l=1;
			Vector data = new Vector();
			data.addAll(cols);
			// Rows are written from the last date to the first; with three dates, sheet row 1 gets
			// the third date and row 3 the first.
			for (int i=data.size()-1;i>=0;i--)
			{
				row=sheet.createRow((short)l);
				HSSFCell cell1 = row.createCell((short)0);
				cell1.setCellValue((String)rowValues.get(i));
				double vals[] = (double[])data.get(i);
				for (int k=0;k<vals.length;k++)
				{
					
					HSSFCell cell = row.createCell((short)(k+1));
					cell.setCellValue(vals[k]);
				}
				l++;
			}
			
			HttpSession session = getRequest().getSession();
            // The workbook stays in the session under an XLID_ key with a random numeric suffix,
            // and that key is returned to the caller.
            String id="XLID_"+Math.random();
            session.setAttribute(id,wb);
            return id;
		}
    
		/**
		 * daily data for strategy
		 * @param date
		 * @param contractName
		 * @param dateFormatted
		 * @param fields
		 * @return
		 * @throws Exception
		 */
		public String dailyStrategyData(String date,String contractName,String dateFormatted,String fields) throws Exception
		{
			try
			{
				// Delegates to StrategyMgmt.dailyData with the strategy-contract database.
				return (new StrategyMgmt()).dailyData((new HistoricalStrgyContractData(this)).getDB(),date,contractName,dateFormatted,fields);
			}catch (Exception x)
			{
				ClientErrorMgmt.reportError(x,"date:"+date+"contractname:"+contractName+",datefomatted:"+dateFormatted+",fields:"+fields);
				
				throw x;
			}
		}
		
		/**
		 * login as admin
		 * @param userName
		 * @param password
		 * @return
		 * @throws Exception
		 */
		public Map loginAsAdmin(String userName,String password) throws Exception
		{
			
			TreeMap map = new TreeMap();
			try
			{
			// Stays false unless a stored entry matches, so every path other than an exact match
			// fails the login.
			boolean isValid=false;
			try
			{
				// The user file maps lower-cased user names to encrypted passwords. The supplied
				// password is encrypted the same way and compared as a string.
				Properties props = new Properties();
				props.load(new FileInputStream(AdminMgmt.DB_USER_PROPERTY_FILE));
				String hashedPassword = PasswordService.getInstance().encrypt(password);
				// Only the user name is lower-cased, so names match regardless of case while
				// passwords must match exactly.
				if (props.getProperty(userName.toLowerCase())!=null)
				{
					if (props.getProperty(userName.toLowerCase()).equals(hashedPassword))
					{
						isValid=true;
					}
				}
			}catch (IOException x)
			{
				// without a readable user file the login is rejected
				isValid=false;
			}
			if (!isValid)
			{
				map.put("success",false);
				map.put("message","Invalid User or Password");
			}
			else
			{
			// Sets the flag and name that isAdminLoggedIn and logoutAsAdmin use, and sets the idle
			// timeout to 12*60*60 = 43200 seconds, which is twelve hours.
			getRequest().getSession().setAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE,"true");
			getRequest().getSession().setAttribute(AdminMgmt.LOGGED_IN_USERNAME,userName.toLowerCase());
			getRequest().getSession().setMaxInactiveInterval(12*60*60);
			map.put("success",true);
			}
			}catch (Exception x)
			{
				// Any other failure, such as a null userName, gives the generic Login failed
				// result instead of an exception.
				map.put("success",false);
				map.put("message","Login failed");
			}
			return map;
		}
		

		protected boolean isAdminLoggedIn() throws Exception
		{
			// Accepts the string true in any letter case. A missing attribute or any other value
			// means not logged in. A request is required.
			String loggedIn = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
			if (loggedIn!=null&&loggedIn.equalsIgnoreCase("true"))
			{
				return true;
			}
			return false;
		}
		
		public Map logoutAsAdmin() throws Exception
		{
			TreeMap map = new TreeMap();
			// Removes both login attributes but keeps the session and its twelve-hour timeout.
			getRequest().getSession().removeAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
			getRequest().getSession().removeAttribute(AdminMgmt.LOGGED_IN_USERNAME);
			map.put("success",true);
			return map;
		}
		
		
		/**
		 * set active tab
		 * @param activeTab
		 * @return
		 */
		public boolean setActiveTab(int activeTab) throws Exception
		{
			// Stores the index as an Integer, which is the type getActiveTab casts back to.
			getRequest().getSession().setAttribute(ACTIVE_TAB_ATTRIBUTE,new Integer(activeTab));
			return true;
		}
		
		/**
		 * 
		 * Get Active tab
		 * @return
		 */
		public int getActiveTab() throws Exception
		{
			HttpSession session = getRequest().getSession();
			// Defaults to tab 1 when nothing is stored. A value of another type is logged and the
			// default kept.
			int activeTab=1;
			if (session.getAttribute(ACTIVE_TAB_ATTRIBUTE)!=null)
			{
				try
				{
					activeTab = ((Integer)session.getAttribute(ACTIVE_TAB_ATTRIBUTE)).intValue();
				}
				catch (Exception x)
				{
					x.printStackTrace();
				}
			}
			return activeTab;
		}
		
		protected HttpServletRequest getRequest() throws Exception
		{
			// Uses the current DWR request when the field is unset. Otherwise, or when there is no
			// DWR context, it returns the field, which may be null.
			if (request==null&&WebContextFactory.get()!=null)
				{
				return WebContextFactory.get().getHttpServletRequest();
				}
			return request;
		}
		
		/**
		 * Get Last few system release notes
		 * @return
		 * @throws Exception
		 */
		public Vector lastSystemReleaseNotes() throws Exception
		{
			Vector returnVec = new Vector();
			SVNInfo info  = new SVNInfo();
			// Returns an empty vector when SVNInfo cannot connect.
			boolean connected = info.connect();
			if (connected)
			{
				int k=0;
				Vector logmessges = new Vector(info.logMessages());
				// Walks the log from the end backwards, skips blank messages, and stops after ten
				// kept entries by setting i to -1.
				for (int i= logmessges.size()-1;i>=0;i--)
				{
					SVNLogEntry entry = (SVNLogEntry)logmessges.get(i);
					if (entry.getMessage()!=null&&!entry.getMessage().trim().equals(""))
					{
						HashMap maps = new HashMap();
						SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
						maps.put("date",formatter.format(entry.getDate()));
						maps.put("revision",entry.getRevision());
						// Newlines become <br>, so the message shows line breaks when rendered as
						// HTML.
						maps.put("message",entry.getMessage().replaceAll("\n", "<br>"));
						returnVec.add(maps);
						k++;
					}
					if (k>=10)
					{
						i=-1;
					}
				}
			}
			return returnVec;
		}
		public Vector commoditiesSearch(String message) throws Exception
		{
			// Queries the commodity index through SearchSession with 0 as the second argument.
			// contractSearch and fundamentalTickerSearch differ only in the index constant.
			MyIndexer indexer = new MyIndexer(LuceneCrawler.INDEX_TABLE_COMMODITY);
			return (new SearchSession(indexer)).results(message, 0);
		}
		public Vector contractSearch(String message) throws Exception
		{
			MyIndexer indexer = new MyIndexer(LuceneCrawler.INDEX_TABLE_CONTRACT);
			return (new SearchSession(indexer)).results(message, 0);
		}
		
		public Vector fundamentalTickerSearch(String message) throws Exception
		{
			MyIndexer indexer = new MyIndexer(LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR);
			return (new SearchSession(indexer)).results(message, 0);
		}
	
}
