/*
 * Serves trade data only to logged-in sessions: both constructors refuse to build the object
 * unless the session's logged-in flag equals "true", ignoring case. Each lookup opens the trading
 * database through TradeDB, runs one call, then closes it. The two query builders turn free-text
 * schedule and commodity tokens into OR-joined equality tests and add the caller's condition with
 * AND. They return SQL text rather than running it, except that the open-position builder first
 * reads the matching distinct contracts so it can lay out one running-total column per contract.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.db.TradeDB;
import com.fe.util.InputStringTokenParser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class TradingMgmt
{
	/**
	 * Name of the trading database, read from configuration when the object is built; every
	 * TradeDB connection here opens this name.
	 */
	private String dbname=Config.getString("db_trading_name");
	/**
	 * Set only by the one-argument constructor; while null, getRequest falls back to the DWR
	 * request of the current call.
	 */
	private HttpServletRequest request = null;
	private Logger log = Logger.getLogger(TradingMgmt.class);

	/**
	 * Uses the given request, so it works outside a DWR call; throws when the session's logged-in
	 * flag is missing or is not "true".
	 */
	public TradingMgmt(HttpServletRequest r) throws Exception
	{
		request = r;

		String loggedin = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if(loggedin == null || !loggedin.equalsIgnoreCase("true"))
		    throw new Exception("You're not authorized to use this functionalities");
	}
	
	/**
	 * No request is stored here, so the login check depends on getRequest finding the DWR web
	 * context.
	 */
	public TradingMgmt() throws Exception
	{
		String loggedin = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if(loggedin == null || !loggedin.equalsIgnoreCase("true"))
		    throw new Exception("You're not authorized to use this functionalities");
	}

	
	/**
	 * Returns every commodity in the trading table. On any read failure it tries to create the
	 * table and reports that, yet still rethrows the first exception so the client sees the
	 * failure. If the create also fails, it reports and rethrows the first error.
	 */
	public List listAllCommodities() throws Exception
	{
		try 
		{
			TradeDB db=TradeDB.getTradeDB();
			db.connectDB(dbname);
			List result;
			try {
				result= db.getAllCommodities(db.connection());
			} finally {
				db.closeDB();
			}
			return result;
			
		} 
		catch (Exception e) 
		{
			// Check whether if Trading table doesn't exists yet
			// Create one if the table not exists
			
			try {
						TradeDB db=TradeDB.getTradeDB();
						db.connectDB(dbname);
						db.createTable(db.connection());
						db.closeDB();

						ClientErrorMgmt.reportError(new Exception("tblTrading table doesn't exist")," Trading table created");
			   } catch (Exception ex) {
					ClientErrorMgmt.reportError(e,null);
					throw e;
			   }

			// Must throw the exception back to client
			 throw e;
		}
	}
	
	/**
	 * Bundles the commodity list and the distinct accounts into a map keyed "commodities" and
	 * "accounts". listAllCommodities opens and closes its own connection before this method opens
	 * the one for accounts.
	 */
	public Map loadFirst() throws Exception
	{
		try
		{
			List commodities= listAllCommodities();
			TradeDB db=TradeDB.getTradeDB();
			db.connectDB(dbname);
			List accounts= db.getAllUniqueAccounts(db.connection());
			db.closeDB();
			
			Map m = new TreeMap();
			m.put("commodities",commodities);
			m.put("accounts",accounts);
			
			return m;
		}
		catch(Exception ex)
		{
			ClientErrorMgmt.reportError(ex,null);
			throw ex;
		}
	}
	
	/**
	 * Builds a SELECT over tblTrading without running it. With schedule tokens a and b, all
	 * commodities selected and condition qty>0, the result is SELECT * FROM tblTrading  WHERE
	 * (\ncontract='a' OR \ncontract='b') AND (qty>0). Free-text commodity tokens are appended to
	 * the caller's pcommodities vector, which is changed in place.
	 */
	public String generateSQLXLQuery(String userCondition,String pschedule,Vector pcommodities,String pfreetextcom,boolean isAllCommoditiesSelected)
	{
		// Parse the input those user typed in free text area 
		InputStringTokenParser parser=new InputStringTokenParser(pschedule);
		Vector contracts=parser.parseFreeTextTokensLowerCase();
		// Free-text commodities are merged only for a custom selection; when all commodities are
		// selected, the commodity tests are skipped entirely.
		if(!isAllCommoditiesSelected)
		{
			parser=new InputStringTokenParser(pfreetextcom);
			pcommodities.addAll(parser.parseFreeTextTokensLowerCase());
		}
		
		Vector whereCondi=new Vector();
		
		// Commodities first
		if(!isAllCommoditiesSelected && pcommodities.size()>0)
		{
			Iterator ic=pcommodities.iterator();
			while(ic.hasNext())
				whereCondi.add("commodity='" + escape(ic.next()) + "'");
		}
		
		// Contract second
		// All conditions are joined with OR
		Iterator iss=contracts.iterator();
		while(iss.hasNext())
			whereCondi.add("contract='" + escape(iss.next()) + "'");
		
		log.debug("where condi:" + whereCondi);
		
		String query="SELECT * FROM tblTrading ";
		String where=null;
		// classifications are none empty - least one condition
		if(whereCondi.size()>0)
		{
			Iterator i=whereCondi.iterator();
			while(i.hasNext())
			{
				// The first condition gets no OR prefix, and each condition starts on a new line.
				if(where==null)
					where="\n" + i.next();
				else
					where+=" OR \n" + i.next();
			}
		}
		
		// Append the user condition if has it
		
		if(userCondition!=null && !userCondition.trim().equals(""))
		{
			// The parentheses keep the OR group from binding with the user condition's AND.
			if(where!=null)
				where=" WHERE (" + where + ") AND (" + userCondition.trim() + ")";
			else
				where=" WHERE " + userCondition.trim() + " ";
		}
		else if(where!=null)
			where=" WHERE " + where + " ";
		
		if(where!=null)
			query+=where;
		
		return query;
	}
	
	/**
	 * Builds a pivot of running quantity per contract by date. It first reads the distinct
	 * contracts that match the filters. It then emits one column per contract holding sum(qty)
	 * over all rows up to that row's cdateonly, grouped by date. For contracts c1 and c2 the
	 * select list is Date, (subquery for c1) AS 'c1', (subquery for c2) AS 'c2'. A failed contract
	 * read throws.
	 */
	public String generateOpenPositionQuery(String userCondition,String pschedule,Vector pcommodities,String pfreetextcom,
			boolean isAllCommoditiesSelected,String source,String account) throws Exception
	{
		// Parse the input those user typed in free text area 
		InputStringTokenParser parser=new InputStringTokenParser(pschedule);
		Vector contracts=parser.parseFreeTextTokensLowerCase();
		if(!isAllCommoditiesSelected)
		{
			parser=new InputStringTokenParser(pfreetextcom);
			pcommodities.addAll(parser.parseFreeTextTokensLowerCase());
		}
		
		Vector whereCondi=new Vector();
		
		// Commodities first
		if(!isAllCommoditiesSelected && pcommodities.size()>0)
		{
			Iterator ic=pcommodities.iterator();
			while(ic.hasNext())
				whereCondi.add("commodity='" + escape(ic.next()) + "'");
		}
		
		// Contract second
		// All conditions are joined with OR
		Iterator iss=contracts.iterator();
		while(iss.hasNext())
			whereCondi.add("contract='" + escape(iss.next()) + "'");
				
		String query=" select contract,cdateonly,(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly AND a.contract=b.contract ";
				
		if(account!=null && !account.equals(""))
			query+=" AND a.account='" + escape(account) + "' ";
		
		query+=")  as qty from tblTrading as b ";
		
		String where=null;
		// classifications are none empty - least one condition
		if(whereCondi.size()>0)
		{
			Iterator i=whereCondi.iterator();
			while(i.hasNext())
			{
				if(where==null)
					where="\n" + i.next();
				else
					where+=" OR \n" + i.next();
			}
		}
		
		// Append the user condition if has it
		
		if(userCondition!=null && !userCondition.trim().equals(""))
		{
			if(where!=null)
				where=" WHERE (" + where + ") AND (" + userCondition.trim() + ")";
			else
				where=" WHERE " + userCondition.trim() + " ";
		}
		else if(where!=null)
			where=" WHERE " + where + " ";
		
		log.debug("wcq:" + where);
		
		if(where!=null)
			query+=where;
		
		// The source and account filters extend the where clause that drives both the contract
		// lookup and the final query.
		if(source!=null && !source.equals(""))
		{
			if(where!=null)
				where+="AND (source='" + escape(source) + "') ";
			else
				where=" WHERE (source='" + escape(source) + "') ";
		}
		
		if(account!=null && !account.equals(""))
		{
			if(where!=null)
				where+="AND (account='" + escape(account) + "') ";
			else
				where=" WHERE (account='" + escape(account) + "') ";
		}

		
		// Select all contracts from database
		TradeDB db=TradeDB.getTradeDB();
		db.connectDB(dbname);
		List contractList;
		try {
			// The where clause, or null when there are no filters, decides which contracts become
			// columns.
			contractList=db.getUniqueContracts(db.connection(),where);
		} finally {
			db.closeDB();
		}

		query+=" group by cdateonly,contract ";
		
		// Dynamic add field contracts
		String en="select convert(varchar, cdateonly , 106) as Date ";
				
		Iterator ici=contractList.iterator();
		while(ici.hasNext())
		{
			String con=(String)ici.next();
			
			String accountcondition="";
			// The account filter sits inside each subquery, so a running total counts only that
			// account's rows.
			if(account!=null && !account.equals(""))
				accountcondition=" AND a.account='" + escape(account) + "' ";
			
			if(source!=null && !source.equals(""))
				en+= ",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='" + escape(con) + "' and a.source='" + escape(source)  + "' "+ accountcondition + ")  AS '"	+ escape(con) + "'\n";
			else
				en+= ",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='" + escape(con) + "' " + accountcondition + ")  AS '" + escape(con) + "'\n";
		}
		
		// Each subquery compares against b.cdateonly, so grouping by date gives one cumulative row
		// per date, ordered by date.
		query=en + " FROM tblTrading as b " + ((where!=null) ? where : "") + "  GROUP BY cdateonly ORDER BY cdateonly " ;
		
		return query;
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escape(Object value)
	{
		// String.valueOf turns null into the text null instead of failing.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Prefers the stored request, otherwise asks DWR for the current call's request, and returns
	 * null when neither is available.
	 */
	private HttpServletRequest getRequest() throws Exception
	{
		HttpServletRequest r = request;
		
		if (request == null && WebContextFactory.get() != null)
			r = WebContextFactory.get().getHttpServletRequest();
		
		return r;
	}	
}
