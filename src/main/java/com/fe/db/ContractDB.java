/*
 * Abstract contract for contract table storage in which the caller passes a Connection to every
 * method, so one connection can serve a whole series of calls. It covers creating plain and SVal
 * tables, adding and updating batches of records, counting rows, listing titles and updating a
 * master table.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

public abstract class ContractDB extends SuperDB {

	public abstract void updateRecords(Connection conn,Vector records) throws Exception ;
	public abstract void addRecords(Connection conn,Vector records) throws Exception ;	
	public abstract void createTable(Connection conn) throws Exception ;
	/**
	 * Overload that adds an expiryMonths count; createSValTable exists only in this form.
	 */
	public abstract void createTable(Connection conn,int expiryMonths) throws Exception ;
	public abstract void updateSValRecords(Connection conn,Vector records) throws Exception ;
	public abstract void addSValRecords(Connection conn,Vector records) throws Exception ;
	public abstract void createSValTable(Connection conn,int expiryMonths) throws Exception ;
	public abstract int checkSValueField(Connection conn) throws Exception ;	
	public abstract int countRecords(Connection conn) throws Exception ;
	public abstract boolean checkSValueFieldTypeExist(Connection conn) throws Exception ;
	public abstract List getContractTitles(Connection conn) throws Exception;
	public abstract List getContractTitles(Connection conn,String dateQuery) throws Exception;
	public abstract void updateMasterTable(Connection connection,String theme, String contractName) throws Exception ;
}
