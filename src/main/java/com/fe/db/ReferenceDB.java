/*
 * Abstract contract for reference data. It covers commodity, contract and security details, their
 * BB field information, two separate field-mapping sets (plain and Sec), and a sync of market
 * contracts over a connection supplied by the caller.
 */
package com.fe.db;

import com.fe.data.CommodityInfo;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

public abstract class ReferenceDB extends SuperDB {
	
	public abstract Map getComContracts() throws Exception ;
	
	public abstract Map getStrategyContractCommodities() throws Exception ;
	
	public abstract void deleteFieldMapping(int id) throws Exception;
	
	public abstract void addFieldMapping(String fieldname,String bb_fieldname) throws Exception;
	
	public abstract Vector getFieldMapping() throws Exception;
	
	public abstract void deleteSecFieldMapping(int id) throws Exception;
	
	public abstract void addSecFieldMapping(String fieldname,String bb_fieldname) throws Exception;
	
	public abstract Vector getSecFieldMapping() throws Exception;
	
	public abstract void updateCommodity(CommodityInfo comInfo) throws Exception ;
	
	public abstract Map getCommodityInfo(String commidityName) throws Exception ;

	public abstract Map getContractInfo(String ContractName) throws Exception;
	
	/**
	 * Takes the market Connection as an argument, so the caller chooses which connection the sync
	 * uses.
	 */
	public abstract void syncMarketContractsWithRef(Connection mktCon)throws Exception ;
	
	public abstract Map getSecurityInfo(String SecurityName) throws Exception ;
	
	public abstract Vector getContractBBInfo(String ContractName) throws Exception ;
	
	public abstract Vector getSecurityBBInfo(String SecurityName) throws Exception ;
	
	/**
	 * getAllSecFieldValues and getAllSecFieldValue differ only by the final s; both take a field
	 * name and return a Map.
	 */
	public abstract Map getAllSecFieldValues(String fieldName) throws Exception ;
	
	public abstract Map getAllSecFieldValue(String fieldName) throws Exception ;
}
