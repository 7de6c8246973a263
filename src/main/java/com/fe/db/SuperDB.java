/*
 * Opens and tracks JDBC connections for a named database, and hands out the database-specific
 * data-access objects. connectDB builds the URL from Config, preferring a per-database URL and
 * driver when both are set. It then borrows from a BoneCP pool kept per database name or opens a
 * DriverManager connection, depending on the static CONNECTION_POOL_ACTIVE switch. Each newly
 * opened instance records its open time and com.fe call stack in a shared static list, which
 * closeDB leaves and killConnections scans for instances past an age limit. The factory methods
 * pick MySQL or SQL Server classes from the configured driver.
 */
package com.fe.db;

import com.fe.Config;
import com.fe.db.mysql.ContractDBMySql;
import com.fe.db.mysql.UtilDBMySql;
import com.fe.db.mysql.WeatherNewDBMySql;
import com.fe.db.mysql.WikiDBMySql;
import com.fe.db.sqlserver.BBSyncDBSQL;
import com.fe.db.sqlserver.ContractDBSQL;
import com.fe.db.sqlserver.DBManagerDBSQL;
import com.fe.db.sqlserver.FlexiFieldDBSQL;
import com.fe.db.sqlserver.IExecDBSQL;
import com.fe.db.sqlserver.RFunctionDBSQL;
import com.fe.db.sqlserver.ReferenceDBSQL;
import com.fe.db.sqlserver.SchedulerDBSQL;
import com.fe.db.sqlserver.TradeDBSQL;
import com.fe.db.sqlserver.UtilDBSQL;
import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;
import com.jolbox.bonecp.Statistics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.behavior.IElementAttributes;
import org.apache.log4j.Logger;

public class SuperDB{
	/**
	 * Read on every connectDB call; changing it at runtime only affects connections opened later
	 * and does not shut pools that already exist.
	 */
	public static boolean CONNECTION_POOL_ACTIVE=false;
	/**
	 * When true, each connectDB adds its elapsed milliseconds to delays and one to count.
	 */
	public static boolean CONNECTION_POOL_CONN_COUNT = true; 
	/**
	 * Null until connectDB succeeds and again after closeDB; setReadOnly and isReadOnly call it
	 * directly, so they must follow a successful connectDB.
	 */
	private Connection con= null;
	
	private String db = null;	
	private String driver=null;
	/**
	 * One pool per database name, shared by all instances; closeAllConnections empties it, and the
	 * next pooled connectDB builds a fresh pool.
	 */
	private static ConcurrentHashMap<String, BoneCP> connPools = new ConcurrentHashMap<String, BoneCP>();
	/**
	 * Holds each instance that currently has an open connection. Vector synchronizes single add
	 * and remove calls, but iteration needs the explicit lock that killConnections and
	 * collectStack4All take. getConnectionObjs exposes this live list itself.
	 */
	private static Vector<SuperDB> connections = new Vector<SuperDB>(); 
	private Date connectedDate = null;
	private String callStack = null;
	
	public Date getConnectedDate() {
		return connectedDate;
	}

	public void setConnectedDate(Date connectedDate) {
		this.connectedDate = connectedDate;
	}

	public String getCallStack() {
		return callStack;
	}

	public void setCallStack(String callStack) {
		this.callStack = callStack;
	}

	public void connectDB(String db) throws Exception{
		this.db=db;		
		Date startDate = new Date();
		String marketConnectionURL="jdbc:sqlserver://"+ Config.getString("db_server")+":"+1433+";databaseName="+this.db+";integratedSecurity=false;user="+Config.getString("db_user")+";password="+Config.getString("db_password");

		this.driver="com.microsoft.sqlserver.jdbc.SQLServerDriver";
		// Both keys must be set for the override to apply. For a database named sales, setting
		// sales.db_url and sales.db_driver replaces the default SQL Server URL and driver; setting
		// only one of them leaves both defaults in place.
		if(Config.getValue(db+".db_url")!=null && Config.getValue(db+".db_driver")!=null){
			marketConnectionURL=Config.getValue(db+".db_url");
			this.driver=Config.getValue(db+".db_driver");
		}

		if(CONNECTION_POOL_ACTIVE){		
			// Pools are created lazily, once per database name, on the first connectDB for that
			// name; the check is made again under a lock all instances share.
			if(connPools.get(this.db)==null){
				synchronized(connPools){
					if(connPools.get(this.db)==null)
						setupConnectionPool(marketConnectionURL);
				}
			}			
			// An instance that already holds an open connection keeps it and only logs through
			// printOrphanConns, so calling connectDB twice neither opens a second connection nor
			// adds the instance to the list twice.
			if(con==null || con.isClosed()){
				// getAsyncConnection returns a future, and get() blocks until the pool supplies a
				// connection.
				con=connPools.get(this.db).getAsyncConnection().get();	
				// Records only the com.fe frames of the current stack; collectStack4All reports
				// these later to show where each open connection came from.
				setCallStack(collectErrorStack(new Exception().getStackTrace()));
				setConnectedDate(new Date());
				connections.add(this);
			}
			else{
				printOrphanConns();
			}
		}
		else{
			Class.forName(this.driver);
			Logger logger = Logger.getLogger( SuperDB.class );
			// mask the password before the URL goes to the log
			logger.debug("marketConnectionURL:"+ marketConnectionURL.replaceAll("(?i)password=[^;&]*", "password=****"));
			
			if(con==null || con.isClosed()){
				con = DriverManager.getConnection(marketConnectionURL);
				setCallStack(collectErrorStack(new Exception().getStackTrace()));
				setConnectedDate(new Date());
				connections.add(this);	
			}
			else{
				printOrphanConns();
			}
		}	
		if(CONNECTION_POOL_CONN_COUNT){
			// The measured time includes pool creation and driver loading, so the first connect to
			// a database usually raises the average.
			long delay = new Date().getTime() - startDate.getTime();
			synchronized(SuperDB.class){
				delays += delay;
				count ++;
			}
		}
	}

	private static JCS cache = null;
	private static JCS getCache() throws Exception {
		if(cache==null){
			cache = JCS.getInstance("SuperDB-cache");
		}
		return cache;
	}
	/**
	 * Throttles the reuse warning with a cache entry named delayPrint that lives 10*60 = 600
	 * seconds. The first reuse prints a full stack and stores the entry; later reuses within those
	 * ten minutes print only a short line.
	 */
	private void printOrphanConns() throws Exception {
		if(getCache().get("delayPrint") != null)
			System.out.println("~~~SuperDB.connectDB(): Reuse connection, Already connection is active");
		else{
			IElementAttributes defaultElementAttributes = getCache().getDefaultElementAttributes();
			defaultElementAttributes.setMaxLifeSeconds(10*60);
			getCache().put("delayPrint", "delay", defaultElementAttributes);
			//force item to be expired in 10 minutes
			try{
				System.out.println("=====SuperDB.connectDB(): Reuse connection, Already connection is active====\n"+collectErrorStack(new Exception().getStackTrace()));
			}catch(Exception e){}
		}
	}

	/**
	 * Two partitions of 1 to 25 connections give between 2 and 50 pooled connections for this
	 * database. Connections are retired once they reach 10 seconds of age, and the enabled
	 * statistics are what getConnStatus reads.
	 */
	private synchronized void setupConnectionPool(String marketConnectionURL) throws Exception{
		Class.forName(this.driver);
		BoneCPConfig config = new BoneCPConfig();
		config.setJdbcUrl(marketConnectionURL);
		config.setMinConnectionsPerPartition(1);
		config.setMaxConnectionsPerPartition(25);
		config.setPartitionCount(2);
		config.setMaxConnectionAgeInSeconds(10);
		config.setLogStatementsEnabled(true); 
		config.setStatisticsEnabled(true);
		connPools.put(this.db, new BoneCP(config));
	}
	
	/**
	 * Iterating a ConcurrentHashMap key set while removing entries does not throw
	 * ConcurrentModificationException, so each pool can be shut down and removed inside the same
	 * loop.
	 */
	public static void closeAllConnections(){
		for(String key:connPools.keySet()){
			BoneCP connPool = connPools.get(key);
			connPool.shutdown();
			connPools.remove(key);
		}
	}

	/**
	 * count and delays are guarded by the SuperDB.class lock, which the static synchronized
	 * methods and connectDB's synchronized block both use.
	 */
	private static long count = 0;
	private static long delays = 0;
	public static synchronized String getConnectionCount(){
		// Uses integer division: for example, 3 connects totalling 10 ms report an average of 3
		// ms. A zero count reports 0 instead of dividing by zero.
		return "Total Conn:"+count+" total delay:"+delays+" average:"+(count == 0 ? 0 : delays/count)+" ms"; 
	}
	public static List<SuperDB> getConnectionObjs(){
		return connections;
	}
	
	public static synchronized void connectionCountReset(){
		count = 0;
		delays = 0; 
	}
	
	/**
	 * Builds one line per pool from BoneCP statistics; if pooling was never used, the result is
	 * just a newline.
	 */
	public static String getConnStatus(){
		String retStr ="\n";
		for(String dbName : connPools.keySet()){
			BoneCP connPool = connPools.get(dbName);
			Statistics stats = connPool.getStatistics();
			retStr +="Db:"+dbName+" --->";
			retStr +=(" Total Conn:"+stats.getTotalCreatedConnections()+"  Free:"+stats.getTotalFree()); 
			retStr +=(" Cached hits:"+stats.getCacheHits()+" Cached miss:"+stats.getCacheMiss());
			retStr +=(" Req Conn:"+stats.getConnectionsRequested()+"  Leased:"+stats.getTotalLeased());
			retStr+="\n";
		}
		return retStr;
	}
	
	public static String getOpenedConnections() {
		return "Size:"+connections.size();
	}
	public static String collectStack() throws Exception {
		return collectErrorStack(new Exception().getStackTrace());
	}
	/**
	 * The cutoff is now minus timeInMinute. With 30 minutes at 12:00, an instance opened at 11:20
	 * is closed and one opened at 11:45 is kept. Matches are collected under the lock and closed
	 * afterwards, because closeDB removes from the same list and removing inside the for-each
	 * would throw ConcurrentModificationException.
	 */
	public static void killConnections(int timeInMinute) throws Exception{
		Logger logger = Logger.getLogger( SuperDB.class );
		Vector<SuperDB> removeThese= new Vector<SuperDB>();
		synchronized (connections) {
			for (SuperDB conn : connections) {
				Calendar conCal = Calendar.getInstance();
				conCal.setTime(conn.getConnectedDate());
				
				Calendar curCal = Calendar.getInstance();
				curCal.setTime(new Date());
				curCal.add(Calendar.MINUTE, -timeInMinute);	//fake past time
				
				if( curCal. after(conCal)) { //fake past time is after connected date
					removeThese.add(conn);
				}
			}
		}
		
		if(removeThese.size() > 0 )
			logger.error("~~~~~~Closing "+removeThese.size()+" connections after "+timeInMinute+" minutes");
		
		for (SuperDB superDB : removeThese) {
			superDB.closeDB(); 
		}	
	}
	
	/**
	 * Adds a header with a timestamp and the thread id and name, then one indented class.method
	 * line for each frame whose class name contains com.fe.
	 */
	private static String collectErrorStack(StackTraceElement[] stack) throws Exception {
		int i;
		String error = "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm:ss.SSS ");
		error += "\n-- "+sdf.format(new Date())+" Thread:"+Thread.currentThread().getId() + " - " +
		Thread.currentThread().getName()+" --"+"\n";
		for(i=0;i<stack.length;i++){
			if(stack[i].getClassName().contains("com.fe.")){
				error+="           "+stack[i].getClassName()+"."+stack[i].getMethodName()+"\n";
			}
		}
		return error;
	}
	
	public static String collectStack4All() throws Exception {
		String error = "";
		synchronized (connections) {
			for(SuperDB superDB :connections){
				String callStack = superDB.getCallStack();
				error+=callStack+"\n"; 
			}
		}
		return error;
	}
	
	public void setDb(String db){ this.db=db; }
	public String getDb(){ return this.db; }
	/**
	 * Returns null when the database has no configured driver key; each factory below then falls
	 * back to its SQL Server class.
	 */
	public String getDriver(String db){ return Config.getValue(db+".db_driver"); }
	public Connection connection(){
		return 	con;
	}
	public void setReadOnly(boolean readOnly) throws Exception{
		con.setReadOnly(readOnly);
	}
	public boolean isReadOnly() throws Exception{
		return con.isReadOnly();
	}
	/**
	 * Does nothing when no connection is held, so a second call after a close has no effect.
	 */
	public void closeDB() throws Exception{
		if(con!=null){
			connections.remove(this);
			con.close();
			con = null; 	//do not remove, null connection is valuable knowledge
		}
	}
	
	public static String MY_SQL_DRIVER="com.mysql.jdbc.Driver";
	
	/**
	 * True only when the configured driver string equals MY_SQL_DRIVER exactly; any other driver,
	 * or none, counts as not MySQL.
	 */
	public boolean isMySQLDriver() {
		if(this.db!=null && getDriver(this.db) !=null && getDriver(this.db).equals(MY_SQL_DRIVER)){
			return true;
		}
		return false;
	}
	private String tablename = null;
	
	/**
	 * Overwrites this instance's tablename and db as a side effect, then returns a new object of
	 * the MySQL or SQL Server class using the same exact driver match as isMySQLDriver.
	 */
	public final ContractDB getContractDB(String tablename, String db){
		this.tablename=tablename;
		this.db = db;
		if(this.db!=null && getDriver(this.db) !=null && getDriver(this.db).equals(MY_SQL_DRIVER)){
			ContractDBMySql contractDBMySql=new ContractDBMySql(this.tablename);
			contractDBMySql.setDb(db);
			return contractDBMySql;	
		}
		ContractDBSQL contractDBSql=new ContractDBSQL(this.tablename);
		contractDBSql.setDb(db);
		return contractDBSql;	
	}
	
	public final UtilDB getUtilDB(String db){
		this.db = db;
		if(this.db!=null && getDriver(this.db) !=null && getDriver(this.db).equals(MY_SQL_DRIVER)){
			UtilDBMySql utilDBMySql=new UtilDBMySql();
			utilDBMySql.setDb(db);
			return utilDBMySql;						
		}
		UtilDBSQL dbSql=new UtilDBSQL();
		dbSql.setDb(db);
		return dbSql;						
	}

	/**
	 * Only a MySQL implementation exists, so any other driver or an unconfigured database returns
	 * null, and callers must check for it.
	 */
	public final WeatherNewDB getWeatherNewDB(String db){
		this.db = db;
		if(this.db!=null && getDriver(this.db) !=null && getDriver(this.db).equals(MY_SQL_DRIVER)){
			WeatherNewDBMySql weatherNewDBMySql=new WeatherNewDBMySql();
			weatherNewDBMySql.setDb(db);
			return weatherNewDBMySql;						
		}
		return null;							       
	}
	
	/**
	 * The static factories below ignore Config and return a new instance of a fixed class each
	 * call: getWikiDB always returns the MySQL class, and the others return SQL Server classes.
	 */
	public static BBSyncDB getBBSyncDB(){
		BBSyncDBSQL bbSyncDBSQL = new BBSyncDBSQL(); 
		return bbSyncDBSQL;
	}

	public static FlexiFieldDB getFlexiFieldDB() {
		FlexiFieldDBSQL flexiFieldDBSQL = new FlexiFieldDBSQL();
		return flexiFieldDBSQL;
	}

	public static ReferenceDB getReferenceDB() {
		ReferenceDBSQL referenceDBSQL = new ReferenceDBSQL();
		return referenceDBSQL;
	}

	public static SchedulerDB getSchedulerDB() {
		SchedulerDBSQL schedulerDBSQL = new SchedulerDBSQL();
		return schedulerDBSQL;
	}

	public static RFunctionDB getRFunctionDB() {
		RFunctionDBSQL rFunctionDBSQL = new RFunctionDBSQL();
		return rFunctionDBSQL;
	}

	public static TradeDB getTradeDB() {
		TradeDBSQL tradeDBSQL = new TradeDBSQL(); 
		return tradeDBSQL;
	}

	public static IExecDB getIExcecDB() {
		IExecDBSQL iExecDBSQL = new IExecDBSQL(); 
		return iExecDBSQL;
	}
	
	public static DBManagerDB getDBManagerDB() {
		DBManagerDBSQL dbManagerDBSQL = new DBManagerDBSQL(); 
		return dbManagerDBSQL;
	}
	
	public static WikiDB getWikiDB() {
		WikiDBMySql wikiDBMySql = new WikiDBMySql(); 
		return wikiDBMySql;
	}

	public static UtilDB getUtilDB4SQLServer() {
		UtilDBSQL utilDBSQL = new UtilDBSQL(); 
		return utilDBSQL;
	}

}
