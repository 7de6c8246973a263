/*
 * Serves the tanker dataset to the client layer the same way the strategy methods do. Each public
 * method resolves the tanker database name from a HistoricalTankerData importer and passes it to
 * shared helpers. SQL building is delegated to a new StrategyMgmt instance, so tanker queries
 * follow the same pivot and contract rules. Imports require at least one source file, and every
 * failure is reported through ClientErrorMgmt and rethrown.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentTankerData;
import com.fe.migrate.historical.HistoricalTankerData;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TankerMgmt extends MigrationMgmt {
    
    private Logger log = Logger.getLogger(TankerMgmt.class);
    
    /**
     * Both branches make the same generateSQLXLQuery2 call with the tanker database name, so the
     * flag does not change the query.
     */
    public String genSQLXLQryTanker(String fieldTable, String dateQuery, String contracts, boolean allCommoditiesSelected, Vector commodities, String commString) throws Exception{
        if(allCommoditiesSelected){
            return generateSQLXLQuery2(new HistoricalTankerData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }else{
            return generateSQLXLQuery2(new HistoricalTankerData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }
    }
    
    /**
     * With all commodities selected, contracts come from generateAllContracts together with the
     * date and commodity inputs; otherwise only the field table is used.
     */
    public String genTankerContracts(String fieldTable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString) throws Exception{
        try{
        if(allCommoditiesSelected){
            return generateAllContracts(new HistoricalTankerData(this).getDB(), fieldTable, dateQuery, commodities, commString);
        }else{
            return generateContracts(new HistoricalTankerData(this).getDB(), fieldTable);
        }
        
        }catch (Exception e) {
            ClientErrorMgmt.reportError(e, "fieldtable:"+fieldTable+","
                    +"allCommoditiesSelected:"+allCommoditiesSelected+","
                    +"dateQuery:"+dateQuery+","
                    +"commodities:"+commodities+","
                    +"commString:"+commString);
            throw e;
        }
    }
    
    /**
     * Returns true only when at least one current tanker source file exists and startProcess
     * returns. A missing file raises inside the try and is reported like any other failure.
     */
    public boolean importTankerCurrentData() throws Exception{
        CurrentTankerData current = new CurrentTankerData(this);
        try{            
            if(current.getFiles().length > 0){
                current.startProcess();
                
            }else{
                throw new Exception("Importing Current data failed. No source files found!");
            }
            return true;
        }catch (Exception e) {
            ClientErrorMgmt.reportError(e, null);
            throw e;
        }
    }
    
    /**
     * checkDup is the inverse of ignoreDupCheck, and the status message is set before the file
     * lookup so the client shows progress.
     */
    public boolean importTankerHistoryData(boolean ignoreDupCheck) throws Exception{
        boolean checkDup = !ignoreDupCheck;
        HistoricalTankerData hiallo = new HistoricalTankerData(this);
        try{
            setMessageClientServe("Processing...");
            if(hiallo.getFiles().length > 0){
                
                setMessageClientServe("Processing...");
                hiallo.startProcess(checkDup);
            }
            else{
                throw new Exception("Importing historical data failed. No source files found!");
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            ClientErrorMgmt.reportError(e, "ignoreDupCheck:"+ignoreDupCheck);
            throw e;
        }
    }
    
    
    
    public List getTankerFieldTables(String fieldTable) throws Exception{
        try{
            return getFieldTables(new HistoricalTankerData(this).getDB(), fieldTable);
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "mtable:"+fieldTable);
            throw e;
        }
    }
    
    /**
     * Connects, lists the tables matching fieldTable, then closes the connection. The public
     * caller reports the same error a second time.
     */
    private List getFieldTables(String db, String fieldTable) throws Exception{
        try{            
            UtilDB util = (new SuperDB()).getUtilDB(db);
            util.connectDB(db);
            List fieldTables = util.listFieldTables(util.connection(), fieldTable);            
            util.closeDB();
            return fieldTables;
         }catch(Exception e){
             ClientErrorMgmt.reportError(e, "mtable:"+fieldTable);
            throw e;
        }
    }
    
    
    @Override
    public String generateSQLXLQuery2(String db, String fieldTable, 
            String dateQuery, String contracts, 
            Vector commodities, String commString) throws Exception{
        // A fresh StrategyMgmt builds the query; its generateSQLXLQuery2 uses only its arguments,
        // its own logger and static helpers, so no state from this instance is needed.
        return (new StrategyMgmt()).generateSQLXLQuery2(db, fieldTable, 
            dateQuery, contracts, 
            commodities, commString);
    }

    public String generateMultiSQLTanker(Vector fieldOriginals,String dateQuery,
            String contract,Vector commodities, String commString) throws Exception{
        return generateMultiSQL2(new HistoricalTankerData(this).getDB(),
        		fieldOriginals,dateQuery,contract,commodities,commString);
    }
    
    private String generateMultiSQL2(String db, Vector fieldOriginals,String dateQuery,
            String contract, Vector commodities, String commString) throws Exception{
    	// Same delegation as generateSQLXLQuery2: a new StrategyMgmt builds the single-contract,
    	// multi-field pivot from the tanker database name.
    	return (new StrategyMgmt()).generateMultiSQL2(db, fieldOriginals,dateQuery,
                contract,commodities,commString);
    }

}
