/*
 * Abstract storage contract for groups, folders and strategies, including parent and child
 * strategies, per-contract parameter values, and contract and commodity trees. Only signatures are
 * declared, and subclasses supply the SQL.
 */
package com.fe.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class IExecDB extends SuperDB {

	public abstract List listGroups() throws Exception;
	public abstract void setGroupOrder(Vector groupIds) throws Exception;
	public abstract List listFolders() throws Exception;
	public abstract List listStrategies() throws Exception;
	/**
	 * Looks a strategy up by numeric id; an overload further down looks it up by name.
	 */
	public abstract Map getStrategy(int id) throws Exception;	
	public abstract boolean isParent(String strategyName) throws Exception; 
	public abstract Vector getStrategies(Vector strategyNames) throws Exception;	
	public abstract String getFolderName(int folderId) throws Exception;
	public abstract Vector getUniqueContracts(String parentName)throws Exception;
	public abstract void addParameters(ArrayList<Map> parameters, String name)throws Exception;
	public abstract Map getParameterValues(String strategy,String contract)throws Exception;
	public abstract void removeContract(String portfolioName,String contractName)throws Exception;
	public abstract Map getStrategy(String name)throws Exception;
	public abstract int createStrategy(int folderId,String strategyName,String fileName)throws Exception;
	public abstract int createChildStrategy(String Parent,String childStrategy)throws Exception;
    public abstract int getFolderID(String folderName)throws Exception;
	public abstract int createFolder(String folderName, String groupUid) throws Exception;
	/**
	 * Filters folders by a group uid; the overload below takes no filter argument.
	 */
	public abstract List listOfFolders(String groupUid) throws Exception;
	 public abstract List listOfFolders() throws Exception ;
	public abstract void updateStrategyFolder(int strategyId,int folderId) throws Exception;
	public abstract void moveFolder(int folderId, String groupUid) throws Exception;
	public abstract void renameStrategy(int id, String strategyName, String fileName) throws Exception;
	/**
	 * Unlike renameStrategy, this method also receives the previous strategy name.
	 */
	public abstract void renameParentStrategy(int id, String strategyName, String fileName, String prevStrategyName)throws Exception;
	/**
	 * Takes the same arguments as getParameterValues but is a separate method; implementations
	 * decide how the two results differ.
	 */
	public abstract Map getParameterValuesUnique(String strategy,String contract)throws Exception;
	public abstract Vector getContractTree() throws Exception ;
    public abstract Vector<String> getCommodityTree() throws Exception ;
	}
