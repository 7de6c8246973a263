/*
 * Serves reference data to a web client: commodity contracts, field and security field mappings,
 * commodity details, BB preference info and flexi fields. Each public method gets the shared DB
 * helper and connects to the database named by db_bbsync_name. It runs one or two queries and
 * closes the connection. On any exception it reports through ClientErrorMgmt and rethrows the same
 * exception. Calls that change data reread and return the updated list or fields/data map, so the
 * client can redraw from one reply. Saving flexi data for the security, commodity or fundamental
 * tables also reindexes that key in Lucene.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.data.CommodityInfo;
import com.fe.data.FlexiField;
import com.fe.db.BBSyncDB;
import com.fe.db.FlexiFieldDB;
import com.fe.db.ReferenceDB;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.TickerIndexRecord;
import com.fe.lucene.TokenCollectorFactory;
import com.fe.migrate.historical.HistoricalStrgyContractData;
import com.fe.util.BeanUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class ReferenceMgmt {
	/**
	 * Request given to the first constructor; when it is null, getRequest falls back to the
	 * request of the current DWR call.
	 */
	private HttpServletRequest request = null;
	private Logger log = Logger.getLogger(ReferenceMgmt.class);
	/**
	 * Read once when the class loads; every connection here except the one in
	 * getStgyCommodityContracts uses this name.
	 */
	private static String dbname = Config.getString("db_bbsync_name");
	
	public ReferenceMgmt(HttpServletRequest request) throws Exception { 
	  this.request = request;
	  // Needs a request with a session; a null request from getRequest makes this line throw
	  // before the object exists.
	  String loggedingattr = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE); 
	  if (loggedingattr!=null && loggedingattr.equalsIgnoreCase("true")) { 
	  }
	}
	
	public ReferenceMgmt() throws Exception { 
		  // No request is stored, so getRequest must find a current DWR call; outside one it
		  // returns null and this line throws.
		  String loggedingattr = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE); 
		  if (loggedingattr!=null && loggedingattr.equalsIgnoreCase("true")) { 
		  }
		}
	
	/**
	 * Gets list of all the commodities
	 * @return Map
	 * @throws Exception
	 */
	public Map getCommodities() throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				
				// Returned exactly as getComContracts builds it, with no copying or sorting here.
				Map list = referenceDB.getComContracts();
												
				referenceDB.closeDB();					
				return list;
		 } catch (Exception e) {
		 				// No extra context is passed; rethrowing lets the remote caller still see
		 				// the failure.
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
	}
	
	/**
	 * Gets list all commodity types and contracts in historical Strategy data
	 * @return Map
	 * @throws Exception
	 */		
	public Map getStgyCommodityContracts() throws Exception {
		try {
			MigrationMgmt migrationMgmt = new MigrationMgmt();
			// Reads the historical strategy database instead of db_bbsync_name; its name comes
			// from HistoricalStrgyContractData built on a new MigrationMgmt.
			String e3_stgy_db = new HistoricalStrgyContractData(migrationMgmt).getDB();
			ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
			referenceDB.connectDB(e3_stgy_db);
			Map list = referenceDB.getStrategyContractCommodities();
			referenceDB.closeDB();
			return list;
		} catch (Exception e){
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * Static, so it can be called without an instance; callers here reach it through this.
	 */
	public static String getDBName() {
		return dbname;
	}

	
	/**
	 * Gets list of field mappings
	 * @return Vector
	 * @throws Exception
	 */
	public Vector listAllMapping() throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				
				Vector list = referenceDB.getFieldMapping();
												
				referenceDB.closeDB();					
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
	}
	
	/**
	 * Gets list of security field mappings
	 * @return Vector
	 * @throws Exception
	 */
	public Vector listAllSecMapping() throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				
				Vector list = referenceDB.getSecFieldMapping();
												
				referenceDB.closeDB();					
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
	}
	
	/**
	 * Deletes map
	 * @param mappingid
	 * @return Vector
	 * @throws Exception
	 */
	public Vector deleteMapping(int mappingid) throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				// Delete and reread share one connection, so the returned list already lacks the
				// removed mapping.
				referenceDB.deleteFieldMapping(mappingid);
				Vector list = referenceDB.getFieldMapping();
				referenceDB.closeDB();
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	
	}
	/**
	 * Deletes security map
	 * @param id
	 * @return Vector
	 * @throws Exception
	 */
	public Vector deleteSecMapping(int id) throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				// Same delete-then-reread order as deleteMapping, but on the security mapping
				// table.
				referenceDB.deleteSecFieldMapping(id);
				Vector list = referenceDB.getSecFieldMapping();
				referenceDB.closeDB();
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	
	}
	
	/**
	 * Adds a map
	 * @param key
	 * @param value
	 * @return Vector
	 * @throws Exception
	 */
	public Vector addMapping(String key, String value) throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				// The returned vector is the full mapping list reread after the insert, not just
				// the new entry.
				referenceDB.addFieldMapping(key,value);
				Vector list = referenceDB.getFieldMapping();
				referenceDB.closeDB();
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	
	}
	/**
	 * Adds new security mapping
	 * @param ticker
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public Vector addSecMapping(String ticker, String value) throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				// Mirrors addMapping for security mappings; the ticker becomes the mapping key.
				referenceDB.addSecFieldMapping(ticker,value);
				Vector list = referenceDB.getSecFieldMapping();
				referenceDB.closeDB();
				return list;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	
	}
	
	/*
	 * Commodity
	 */
	
	/**
	 * Updates commodity
	 * @param commodinfo Map
	 * @return boolean
	 * @throws Exception
	 */
	public boolean updateCommodityInfo(Map commodinfo) throws Exception {
		 try {				
			 	
			 	CommodityInfo cinfo = new CommodityInfo();
			 	BeanUtil beanUtil = new BeanUtil();
			 	// The client map is copied onto the bean before any connection opens, so a
			 	// conversion failure never touches the database.
			 	beanUtil.convertPropertiesToBean(commodinfo,cinfo);
			 	
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				// The inner finally closes the connection even when the update throws; the outer
				// handler then reports and rethrows.
				try {
					referenceDB.updateCommodity(cinfo);
				} finally {
					referenceDB.closeDB();
				}
					
			 	// true only means no exception was raised; failures always arrive as exceptions,
			 	// never as false.
			 	return true;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				e.printStackTrace();
		 				throw e;
		 }	
	}
	
	/**
	 * Gets commodity information
	 * @param commodity
	 * @return
	 * @throws Exception
	 */
	public Map getCommodityInfo(String commodity) throws Exception {
		 try {				
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				
				Map commodinfo;
				try {
					commodinfo = referenceDB.getCommodityInfo(commodity);
				} finally {
					referenceDB.closeDB();
				}
				// When the lookup returns null, a sorted map holding just the name is returned,
				// e.g. getCommodityInfo("X") gives {commodity=X}, so the client can still show an
				// empty form.
				if (commodinfo==null) {
					commodinfo = new TreeMap();
					commodinfo.put("commodity",commodity);
				}
				
				log.error("getCommodityInfo() called");
				
				return commodinfo;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	
	}
	
	
	/**
	 * Removes the scheduled ticker and returns the refreshed preference map. The reread always
	 * passes isContract=true, so cfield is read as a contract.
	 */
	public Map removeScheduleTicker(int tickrid, String cfield) throws Exception {
		try {
			BBSyncDB bbsyncDB = BBSyncDB.getBBSyncDB();
			bbsyncDB.connectDB(getDBName());
			bbsyncDB.removeScheduleTicker(tickrid,cfield);
			bbsyncDB.closeDB();
			return getTickerBBInfo(cfield,true);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	
	
	/**
	 * Part of Bloomberg preferences
	 * @param cfield
	 * @param isContract
	 * @return
	 * @throws Exception
	 */
	public Map getTickerBBInfo(String cfield, boolean isContract) throws Exception {
		 try {
			  // Sorted map with two keys: contract holds the info map and contract_fields holds
			  // the field vector.
			  Map preferenceRS = new TreeMap();
				ReferenceDB referenceDB = ReferenceDB.getReferenceDB();
				referenceDB.connectDB(this.getDBName());
				BBSyncDB bbsyncDB = BBSyncDB.getBBSyncDB();
				bbsyncDB.connectDB(this.getDBName());
				Map contractRS =null;
			 	Vector cfields =null;
			 	// isContract picks the contract or the security lookups; both branches fill the
			 	// same two keys, so a security's info also goes under contract.
			 	if (isContract) {
			 		cfields = referenceDB.getContractBBInfo(cfield);
					contractRS = referenceDB.getContractInfo(cfield);
			 	} else {
			 		cfields = referenceDB.getSecurityBBInfo(cfield);
			 		contractRS = referenceDB.getSecurityInfo(cfield);
			 	}
			 	log.debug("cfield:"+cfields);

				preferenceRS.put("contract",contractRS);
				preferenceRS.put("contract_fields",cfields);
									
				// Connections close in the reverse order they were opened.
				bbsyncDB.closeDB();
				referenceDB.closeDB();

				return preferenceRS;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }	

	}
	
	
	public void getBBSyncInfo4Contract(String contract) throws Exception {
	}
	
	
	/**
	 * Prefers the constructor's request, then the current DWR call's request; returns null when
	 * neither exists.
	 */
	private HttpServletRequest getRequest() throws Exception { 
	  if (request==null && WebContextFactory.get()!=null) 
	    return WebContextFactory.get().getHttpServletRequest(); 
	  
	  return request;
	}

	/**
	 * Returns {fields: field definitions of table, data: values for the row where tablefieldcol
	 * equals key}, the same shape addUpdateField and deleteField return.
	 */
	public Map getFlexiFieldData(String table, String tablefieldcol,String key) throws Exception {
		 try {				
			  Map rs = new HashMap();
			    FlexiFieldDB ff = FlexiFieldDB.getFlexiFieldDB();
				ff.connectDB(dbname);
				Map data = ff.getFlexiFieldData(table, tablefieldcol, key);
				
				rs.put("fields",ff.getFlexiFields(table));
				rs.put("data",data);
				
				ff.closeDB();
				
				return rs;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
		
	}
	
	
	public boolean updateFFieldOrder( long[] fieldsid) throws Exception {
		 try {				
			    FlexiFieldDB ff = FlexiFieldDB.getFlexiFieldDB();
				ff.connectDB(dbname);
				
				// The array position becomes the order value: for [42, 7, 15], field 42 gets 0, 7
				// gets 1 and 15 gets 2. An empty array only opens and closes the connection.
				for (int i=0;i<fieldsid.length;i++) {
					ff.updateFlexiFieldOrder(fieldsid[i],i);
				}
				
				ff.closeDB();
					
			 	return true;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
		
	}
	
	public boolean saveFlexiFieldData(String table, String tfeid, String key, Map data) throws Exception {
		 try {				
			    FlexiFieldDB ff = FlexiFieldDB.getFlexiFieldDB();
				ff.connectDB(dbname);
				try {
					// Reindexing runs only if the save did not throw, and it runs inside the try,
					// so the connection closes after the index update too.
					ff.saveFlexiFieldData(table, tfeid, key, data);
				
					// reindex data back into lucene 
					if (table.equalsIgnoreCase("security_flexi_data"))
						indexSecurity(key);
				
					// Table names match case-insensitively; a table matching none of the three is
					// saved but never reindexed.
					if (table.equalsIgnoreCase("commodity_flexi_data"))
						indexCommodity(key);
				
					if (table.equalsIgnoreCase("fundamental_flexi_data"))
						indexFundamentalTicker(key);
				
				} finally {
					ff.closeDB();
				}
					
			 	return true;
		 } catch (Exception e) {
			 	e.printStackTrace();
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
		
	}
	/**
	 * The record is built only to ask TokenCollectorFactory whether a collector exists for the
	 * security index; with none, the ticker is silently left unindexed.
	 */
	private void indexSecurity(String ticker) throws Exception {
		TickerIndexRecord rec = new TickerIndexRecord();
		rec.setTablename(LuceneCrawler.INDEX_TABLE_SECURITY);
		
		if (TokenCollectorFactory.getTokenCollector(rec)!=null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_SECURITY);
			lc.index(ticker);
		}
	}
	
	/**
	 * Same check-then-index steps as indexSecurity, against the commodity index; the argument is
	 * the flexi row key.
	 */
	private void indexCommodity(String ticker) throws Exception {
		TickerIndexRecord rec = new TickerIndexRecord();
		rec.setTablename(LuceneCrawler.INDEX_TABLE_COMMODITY);
		
		if (TokenCollectorFactory.getTokenCollector(rec)!=null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_COMMODITY);
			lc.index(ticker);
		}
	}
	
	/**
	 * Same check-then-index steps as indexSecurity, against the fundamental ticker index.
	 */
	private void indexFundamentalTicker(String ticker) throws Exception {
		TickerIndexRecord rec = new TickerIndexRecord();
		rec.setTablename(LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR);
		
		if (TokenCollectorFactory.getTokenCollector(rec)!=null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR);
			lc.index(ticker);
		}
	}
	
	/**
	 * Adds or updates flexi field 
	 * @param field
	 * @param table
	 * @param tablekey
	 * @param tablevalue
	 * @return
	 * @throws Exception
	 */
	public Map addUpdateField(FlexiField field, String table, String tablekey, String tablevalue) throws Exception {
		 try {			
			    FlexiFieldDB ff = FlexiFieldDB.getFlexiFieldDB();
				ff.connectDB(dbname);
				// A positive id updates the existing field; zero or negative adds a new one.
				if (field.getId()>0)
					ff.updateFlexiField(field.getId(), field);
				else
					ff.addFlexiField(field);					
				Map rs = new HashMap();
				// The row data and field list are reread after the change, so the reply reflects
				// the add or update.
				Map data = ff.getFlexiFieldData(table, tablekey, tablevalue);
				
				rs.put("fields",ff.getFlexiFields(table));
				rs.put("data",data);
				
				ff.closeDB();
					
			 	return rs;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
		
	}
	
	
	/**
	 * Deletes flexi field 
	 * @param field
	 * @param table
	 * @param tablekey
	 * @param tablevalue
	 * @return
	 * @throws Exception
	 */
	public Map deleteField(FlexiField field, String table, String tablekey, String tablevalue) throws Exception {
		 try {			
			    FlexiFieldDB ff = FlexiFieldDB.getFlexiFieldDB();
				ff.connectDB(dbname);
				// An id of zero or less deletes nothing, but the fields/data map is still rebuilt
				// and returned.
				if (field.getId()>0)
					ff.deleteFlexiField(field.getId());
								
				Map rs = new HashMap();
				Map data = ff.getFlexiFieldData(table, tablekey, tablevalue);
				
				rs.put("fields",ff.getFlexiFields(table));
				rs.put("data",data);
				
				ff.closeDB();
					
			 	return rs;
		 } catch (Exception e) {
		 				ClientErrorMgmt.reportError(e, null);
		 				throw e;
		 }
		
	}
	
}
