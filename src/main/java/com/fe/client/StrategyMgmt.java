/*
 * Serves the strategy allocation and strategy indicator datasets to the client layer. Each public
 * method picks the database name of the matching historical importer and hands it to shared
 * helpers for query building, contract listing, field-table listing or the daily export, several
 * of them inherited from MigrationMgmt. Import methods build a current or historical importer,
 * require at least one source file and then start it. Query builders read table and contract lists
 * over a short-lived connection, close it, and return SQL text that pivots to one row per cdate.
 * dailyData instead returns a session key under which an Excel workbook is stored. Failures are
 * reported through ClientErrorMgmt with the inputs as context and then rethrown.
 */
package com.fe.client;

import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.db.mysql.MySQLDateQueryGen;
import com.fe.migrate.current.CurrentStrgyAllocationData;
import com.fe.migrate.current.CurrentStrgyIndicatorData;
import com.fe.migrate.historical.HistoricalStrgyAllocationData;
import com.fe.migrate.historical.HistoricalStrgyIndicatorData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StrategyMgmt extends MigrationMgmt {
    
    /**
     * Receives debug output of the generated SQL and of the inputs that shaped it.
     */
    private Logger log = Logger.getLogger(StrategyMgmt.class);
    
    /**
     * Both branches pass the allocation database name and the same arguments to
     * generateSQLXLQuery2, so allCommoditiesSelected does not change the returned query.
     */
    public String genSQLXLQryAllocation(String fieldTable, String dateQuery, String contracts, boolean allCommoditiesSelected, Vector commodities, String commString) throws Exception{
        if(allCommoditiesSelected){
            return generateSQLXLQuery2(new HistoricalStrgyAllocationData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }else{
            return generateSQLXLQuery2(new HistoricalStrgyAllocationData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }
    }
    
    /**
     * Same as the allocation variant, but with the indicator database name; both branches make the
     * same call.
     */
    public String genSQLXLQryIndicator(String fieldTable, String dateQuery, String contracts, boolean allCommoditiesSelected, Vector commodities, String commString) throws Exception{
        if(allCommoditiesSelected){
            return generateSQLXLQuery2(new HistoricalStrgyIndicatorData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }else{
            return generateSQLXLQuery2(new HistoricalStrgyIndicatorData(this).getDB(), fieldTable, dateQuery, contracts, commodities, commString);
        }
    }
    
    /**
     * With all commodities selected, the contract list comes from generateAllContracts, which also
     * receives the date filter and the commodity inputs; otherwise only the field table narrows
     * it, through generateContracts. Errors are reported with every argument and rethrown, so the
     * caller still sees them.
     */
    public String genAllocationContracts(String fieldTable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString) throws Exception{
        try{
        if(allCommoditiesSelected){
            return generateAllContracts(new HistoricalStrgyAllocationData(this).getDB(), fieldTable, dateQuery, commodities, commString);
        }else{
            return generateContracts(new HistoricalStrgyAllocationData(this).getDB(), fieldTable);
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
     * Indicator counterpart of genAllocationContracts, with the same branch rule and the same
     * error reporting.
     */
    public String genIndicatorContracts(String fieldTable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString) throws Exception{
        try{
        if(allCommoditiesSelected){
            return generateAllContracts(new HistoricalStrgyIndicatorData(this).getDB(), fieldTable, dateQuery, commodities, commString);
        }else{
            return generateContracts(new HistoricalStrgyIndicatorData(this).getDB(), fieldTable);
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
     * Returns true only when the current indicator importer found at least one source file and
     * startProcess returned normally. The no-files exception is raised inside the try, so it is
     * reported and rethrown like any other failure.
     */
    public boolean importIndicatorCurrentData() throws Exception{
        CurrentStrgyIndicatorData current = new CurrentStrgyIndicatorData(this);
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
     * Allocation counterpart of importIndicatorCurrentData, with the same file requirement and the
     * same error path.
     */
    public boolean importAllocationCurrentData() throws Exception{
        CurrentStrgyAllocationData current = new CurrentStrgyAllocationData(this);
        try{
        if(current.getFiles().length > 0){
            current.startProcess();
            
        }
        else{
            throw new Exception("Importing Current data failed. No source files found!");
        }
            return true;
        }catch (Exception e) {
            ClientErrorMgmt.reportError(e, null);
            throw e;
        }
    }
    
    /**
     * ignoreDupCheck is inverted into checkDup, so passing false makes startProcess check for
     * duplicates. The status message is set before the file lookup, so the client shows progress
     * even if the lookup throws.
     */
    public boolean importAllocationHistoryData(boolean ignoreDupCheck) throws Exception{
        boolean checkDup = !ignoreDupCheck;
        HistoricalStrgyAllocationData hiallo = new HistoricalStrgyAllocationData(this);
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
    
    
    /**
     * Indicator counterpart of importAllocationHistoryData, with the same inversion of the
     * duplicate flag.
     */
    public boolean importIndicatorHistoryData(boolean ignoreDupCheck) throws Exception{
        boolean checkDup = !ignoreDupCheck;
        HistoricalStrgyIndicatorData hiindi = new HistoricalStrgyIndicatorData(this);
        try{
            setMessageClientServe("Processing...");
            if(hiindi.getFiles().length > 0){
                
                setMessageClientServe("Processing...");
                hiindi.startProcess(checkDup);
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
    
    /**
     * Lists the field tables for the given name in the indicator database; the private
     * getFieldTables helper owns the connection.
     */
    public List getIndicatorFieldTables(String fieldTable) throws Exception{
        try{
            return getFieldTables(new HistoricalStrgyIndicatorData(this).getDB(), fieldTable);
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "mtable:"+fieldTable);
            throw e;
        }
    }
    
    /**
     * Lists the field tables for the given name in the allocation database.
     */
    public List getAllocationFieldTables(String fieldTable) throws Exception{
        try{
            return getFieldTables(new HistoricalStrgyAllocationData(this).getDB(), fieldTable);
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "mtable:"+fieldTable);
            throw e;
        }
    }
    
    /**
     * The String returned is a session attribute key that points at the built workbook, not the
     * data itself.
     */
    public String dailyAllocationData(String date,String contractName,String dateFormatted, String fields) throws Exception{
        try{
            return dailyData(new HistoricalStrgyAllocationData(this).getDB(), date, contractName, dateFormatted, fields);
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "date:"+date
                    +"contractname:"+contractName+","
                    +"datefomatted:"+dateFormatted+","
                    +"fields:"+fields);
            throw e;
        }
    }

    /**
     * Indicator counterpart of dailyAllocationData; the same session-key result.
     */
    public String dailyIndicatorData(String date,String contractName,String dateFormatted, String fields) throws Exception{
        try{
            return dailyData(new HistoricalStrgyIndicatorData(this).getDB(), date, contractName, dateFormatted, fields);
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "date:"+date
                    +"contractname:"+contractName+","
                    +"datefomatted:"+dateFormatted+","
                    +"fields:"+fields);
            throw e;
        }
    }

    /*
     * Builds a workbook with one row per field and one column per
     * "commodity|security" key, stores it in the session and returns its key.
     */
    protected String dailyData(String db, String date,String contractName,String dateFormatted, String fields) throws Exception{
        UtilDB util = (new SuperDB()).getUtilDB(db);
        util.connectDB(db);
        // Each entry maps a field to a TreeMap whose keys have the form "commodity|security"; the
        // export turns the outer keys into rows and the inner keys into columns.
        TreeMap dailyTree;
        // The connection is held only while dailyStrategyData runs. The finally closes it even
        // when the empty-result exception fires, so an empty result stops the export before any
        // workbook exists.
        try{
            dailyTree = util.dailyStrategyData(util.connection(), date, contractName, fields);
            if(dailyTree.size() == 0)
                throw new Exception("No data found!");
        }finally{
            util.closeDB();
        }
        Collection dailyCollection = dailyTree.values();
        Iterator dit = dailyCollection.iterator();
        // fieldVector collects every distinct inner key in first-seen order across the sorted
        // rows. Its index fixes each key's column as index + 3, leaving columns 0 to 2 for labels.
        // Example: rows a:{g|1, h|2} and b:{h|2, k|3} give g|1, h|2 and k|3 in columns 3, 4 and 5.
        Vector fieldVector = new Vector();
        while(dit.hasNext()){
            TreeMap dv = (TreeMap)dit.next();
            Iterator dv2 = dv.keySet().iterator();
            while(dv2.hasNext()){
                String df = (String)dv2.next();
                if(!fieldVector.contains(df))
                    fieldVector.add(df);
            }
        }

        HSSFWorkbook xl = new HSSFWorkbook(); 
        HSSFSheet xl1 = xl.createSheet("worksheet1");

        // Row 0 carries the formatted date in column 0 and, further right, the commodity half of
        // each column key.
        short trow = 0;
        HSSFRow xl1row1 = xl1.createRow(trow);
        HSSFCell r1cell1 = xl1row1.createCell((short)0);
        r1cell1.setCellValue(dateFormatted);

        trow++;
        HSSFRow xl1row2 = xl1.createRow(trow);
        // Both label cells sit in column 2: "Commodity" goes on row 0 and "Security" on row 1,
        // matching the two header rows filled below.
        HSSFCell r2cell2 = xl1row1.createCell((short)2);
        HSSFCell r3cell2 = xl1row2.createCell((short)2);
        r2cell2.setCellValue("Commodity");
        r3cell2.setCellValue("Security");

        for(int i=0;i<fieldVector.size();i++){
            HSSFCell r2cell1 = xl1row1.createCell((short)(i+3));
            HSSFCell r3cell1 = xl1row2.createCell((short)(i+3));
            // A key that splits into exactly two tokens fills both header rows, for example
            // "gold|g1" puts gold on row 0 and g1 on row 1. Any other key leaves its header cells
            // empty but still keeps its column.
            StringTokenizer st = new StringTokenizer((String)fieldVector.get(i),"|");
            if(st.countTokens() == 2){
                String comm = st.nextToken(), sec = st.nextToken();
                r2cell1.setCellValue(comm);
                r3cell1.setCellValue(sec);
            }
        }
        
        // Row 2 labels column 0 with "Fields"; data rows start at row 3, one per outer key in
        // sorted order.
        trow++;
        HSSFRow xl1w = xl1.createRow(trow);
        HSSFCell r1cell2 = xl1w.createCell((short)0);
        r1cell2.setCellValue("Fields");

        Iterator i = dailyTree.keySet().iterator();
        while(i.hasNext()){
            trow++;
            String key = (String)i.next();
            xl1w=xl1.createRow(trow);
            HSSFCell keyCell = xl1w.createCell((short)0);
            keyCell.setCellValue(key);

            TreeMap dailyMap = (TreeMap)dailyTree.get(key);
            Iterator dti = dailyMap.keySet().iterator();
            while(dti.hasNext()){
                String dailyKey = (String)dti.next();
                // Every inner key was added to fieldVector above, so indexOf finds it and the cell
                // lands under the matching header.
                int col = fieldVector.indexOf(dailyKey);
                HSSFCell valueCell = xl1w.createCell((short)(col+3));
                // Null values leave the created cell blank. Numeric values become numeric cells,
                // and anything else is written as its toString text.
                if(dailyMap.get(dailyKey) != null){
                    if(dailyMap.get(dailyKey) instanceof Number)
                                valueCell.setCellValue(((Double)dailyMap.get(dailyKey)).doubleValue());
                    else
                        valueCell.setCellValue(dailyMap.get(dailyKey).toString());
                }
            }
        }
        // The workbook is stored in the request's HTTP session under "XLID_" followed by a random
        // number, and only that key is returned to the caller.
        HttpSession session = this.getRequest().getSession();
        String x = "XLID_" + Math.random();
        session.setAttribute(x,xl);
        return x;
    }
    

    
    /**
     * Opens the database, asks listFieldTables for tables matching fieldTable, then closes the
     * connection. Errors are reported here and again by the public callers' own handlers.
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
    
    // Builds a pivot query with one column per contract over the union of all matching tables.
    @Override
    public String generateSQLXLQuery2(String db, String fieldTable, 
            String dateQuery, String contracts, 
            Vector commodities, String commString) throws Exception{
        // con is declared outside the try so that the finally can close it on every exit path.
        ContractDB con = null;
        try{            
            String query = "";
            Vector conVec = new Vector();
            // Contracts are split on commas when any comma is present, otherwise on CR and LF
            // characters. They are lowercased so they match the titles from
            // listAllContractTitles2LCase. Example: "CL1,CL2" yields cl1 and cl2.
            if(contracts != null && !contracts.equals("")){
                String dlimiter = contracts.indexOf(",") >= 0 ? "," : "\r\n";
                StringTokenizer cons = new StringTokenizer(contracts,dlimiter);
                while(cons.hasMoreTokens())
                    conVec.add(cons.nextToken().toLowerCase());
            }

            // Extra commodities from commString are appended to the caller's Vector, so the caller
            // sees the added entries after the call returns.
            if(commString != null && !commString.equals("")){
                String dlimiter = commString.indexOf(",") >= 0 ? "," : "\r\n";

                StringTokenizer comms = new StringTokenizer(commString,dlimiter);
                while(comms.hasMoreTokens())
                    commodities.add(comms.nextToken().toLowerCase());
            }

            con = (new SuperDB()).getContractDB(fieldTable, db);

            con.connectDB(db);
            UtilDB util = (new SuperDB()).getUtilDB(db);
            List jointables4Contr = util.listAllTables4Commodities(con.connection(), fieldTable, commodities);
            int i=0;
            String jointables = "", jtable2 = "";
            log.debug("commodities:"+commodities);
            // Under a MySQL driver, the date condition is rewritten by MySQLDateQueryGen before it
            // is spliced into every UNION branch.
            if(util.isMySQLDriver()){
                dateQuery = MySQLDateQueryGen.convertFromSQL(dateQuery);
                log.debug("driver:"+util.isMySQLDriver());
            }
            log.debug("datequery:"+dateQuery);

            // Each matching table adds one branch to two UNION ALL texts. jointables selects only
            // the four pivot inputs and becomes the FROM source. jtable2 selects every column plus
            // the table name, for the contract-title lookups. Example: tables t1 and t2 with
            // filter X give "select cdate,contract,val,sval FROM t1 WHERE X UNION ALL select ...
            // FROM t2 WHERE X".
            Iterator tbli = jointables4Contr.iterator();
            while(tbli.hasNext()){
                String jointable = (String)tbli.next();
                if(i>0){jointables += "\n UNION ALL ";jtable2 += "\n UNION ALL "; }
                jointables += " select cdate,contract,val,sval FROM " + jointable + " " + ((dateQuery == null || dateQuery.equals("") ? "" : "  WHERE " + dateQuery + " "));
                jtable2 += " select *,'" + jointable + "' as tbl_name FROM " + jointable + " " + ((dateQuery == null || dateQuery.equals("") ? "" : "  WHERE " + dateQuery + " "));
                i++;
            }
            log.debug("join tables:"+jointables);
            log.debug("jointables4Contr:"+jtable2);
            String sfield = "val";
            List contList = null;
            Map tbl2contMap = null;
            // jtable2 is still empty only when no table matched, and the method stops here before
            // any title lookup.
            if(jtable2 != null && jtable2.equals(""))
                throw new Exception("Data found for this commodity/security and field combination");
            // An explicit contract list needs only the flat set of lowercase titles. Otherwise the
            // titles are grouped by table name, so the loop below can walk the tables in the same
            // order as the UNION.
            if(conVec.size() > 0)
                contList = util.listAllContractTitles2LCase(con.connection(), jtable2);
            else{
                tbl2contMap = util.listAllContractTitles(con.connection(), jtable2);
            }
            // A checkSValueField result of zero or less makes every pivot column read sval instead
            // of val.
            if(con.checkSValueField(con.connection()) <= 0)
                sfield = "sval";
            con.closeDB();
            String sql = "SELECT cdate ";
            // Only requested contracts that exist in the data become columns, uppercased for both
            // the match and the alias, and any others are dropped without error. Example: cl1
            // gives MAX(CASE WHEN contract='CL1' THEN val END) AS 'CL1'.
            if(conVec.size() > 0){
                Iterator conslist = conVec.iterator();
                while(conslist.hasNext()){
                    String cont = (String)conslist.next();
                    if(contList.contains(cont))
                        sql += ",\r\nMAX(CASE WHEN contract='" + cont.toUpperCase() + "' THEN " + sfield + " END) AS '" + cont.toUpperCase() + "' ";
                }
            }else{
                // contCnt totals the columns across all tables, and tables with no entry in the
                // map are skipped. More than 4000 aborts with an error instead of returning the
                // query.
                int contCnt = 0;
                tbli = jointables4Contr.iterator();
                while(tbli.hasNext()){
                    String table = (String)tbli.next();
                    Vector conVect = (Vector)tbl2contMap.get(table);
                    if(conVect == null)
                        continue;
                    contCnt += conVect.size();
                    Iterator conslist = conVect.iterator();
                    while(conslist.hasNext()){
                        String cont = (String)conslist.next();
                        
                        sql += ",\r\nMAX(CASE WHEN contract='" + cont + "' THEN " + sfield + " END) AS '" + cont + "' ";
                        
                    }
                }
                if(contCnt > 4000)
                    throw new Exception("Total # of Securities found " + contCnt + ", It supports only less than 4000 securities, please specify instead of selecting all");
            }

            // GROUP BY cdate collapses each date to one row, MAX keeps the one value per contract
            // column, and the newest dates come first.
            sql += "\r\nFROM (" + jointables + ") as outertable";
            query = sql + " GROUP BY cdate ORDER BY cdate DESC";
            log.debug("generated query:"+query);
            return query;
        }catch(Exception e){
            ClientErrorMgmt.reportError(e, "db:"+db+","
                    +"fieldtable:"+fieldTable+","
                    +"datequery:"+dateQuery+","
                    +"contracts:"+contracts+","
                    +"commodities:"+commodities
                    +", commString:"+commString);
            throw e;
        }finally{
            if(con != null)
                con.closeDB();
        }
    }
    
    /**
     * Indicator entry point for the single-contract, multi-field pivot built by generateMultiSQL2.
     */
    public String generateMultiSQLIndicator(Vector fieldOriginals,String dateQuery,
            String contract, Vector commodities, String commString) throws Exception{
        return generateMultiSQL2(new HistoricalStrgyIndicatorData(this).getDB(),
        		fieldOriginals,dateQuery,contract,commodities,commString);
    }

    /**
     * Allocation entry point for the same multi-field pivot.
     */
    public String generateMultiSQLAllocation(Vector fieldOriginals,String dateQuery,
            String contract,Vector commodities, String commString) throws Exception{
        return generateMultiSQL2(new HistoricalStrgyAllocationData(this).getDB(),
        		fieldOriginals,dateQuery,contract,commodities,commString);
    }

    // Builds a pivot query with one column per field for a single contract.
    public String generateMultiSQL2(String db, Vector fieldOriginals,String dateQuery,
            String contract, Vector commodities, String commString) throws Exception{
    	
        try{
            log.debug("generateMultiSQL2 called");
            // commString entries are appended to commodities exactly as in generateSQLXLQuery2.
            if(commString != null && !commString.equals("")){
                String dlimiter = commString.indexOf(",") >= 0 ? "," : "\r\n";

                StringTokenizer comms = new StringTokenizer(commString,dlimiter);
                while(comms.hasMoreTokens())
                    commodities.add(comms.nextToken().toLowerCase());
            }
            	// fcond and ccond become quoted, comma-separated lists for IN clauses. Example:
            	// fields a and b give 'a','b'.
            	String fcond = "";
							Iterator f = fieldOriginals.iterator();
							while(f.hasNext()){
								String fld = (String)f.next();
								fcond += (fcond.equals("") ? ("'" + fld + "'") : (",'" + fld + "'"));
							}
							String ccond = "";
							Iterator c = commodities.iterator();
							while(c.hasNext()){
								String comm = (String)c.next();
								ccond += (ccond.equals("") ? ("'" + comm + "'") : (",'" + comm + "'"));
							}
            
            // Each entry of the result is a Map whose commodity_field names a table and whose
            // commodity_fieldoriginal gives that table's column header. The connection is closed
            // in the finally before any SQL is assembled.
            UtilDB util = (new SuperDB()).getUtilDB(db);
            util.connectDB(db);
            log.debug("fcond :"+fcond+" | ccond: "+ccond);
            log.debug("select * from asset_master where commodity_fieldoriginal IN ("+fcond+") AND commodity IN ("+ccond+")");
            List commtables;
            try{
                commtables = util.listAllTables4Fields(util.connection(),fcond,ccond);
            }finally{
                util.closeDB();
            }
            int i=0;
            String jointables = "";
            
            if(util.isMySQLDriver()){
                    dateQuery = MySQLDateQueryGen.convertFromSQL(dateQuery);                    
        		}
            log.debug("commtables :"+commtables);
            // Each table's rows are limited to the one contract, with the date filter added when
            // present. They are tagged with their commodity_fieldoriginal as hdr, so the outer
            // pivot can tell the sources apart.
            for(Map commtable : (List<Map>)commtables){
                
                if(i>0){jointables += "\n UNION ALL ";}
                jointables += " select cdate,contract,val,sval,'" + commtable.get("commodity_fieldoriginal") + "' as hdr FROM " + commtable.get("commodity_field") + " " + ((dateQuery == null || dateQuery.equals("") ? "  WHERE contract='"+contract+"' " : "  WHERE " + dateQuery + " AND contract='"+contract+"' "));
                i++;
            }
            log.debug("join tables:"+jointables);
            
            String sfield = "val";
            ContractDB con = null;
            String sql = "SELECT cdate ";
            // sfield is chosen per table by opening a ContractDB on that table, so one column may
            // read val while another reads sval.
            for(Map commtable : (List<Map>)commtables){
            	con = (new SuperDB()).getContractDB(commtable.get("commodity_field") + "",db);
                con.connectDB(db);
                
                sfield = con.checkSValueField(con.connection()) <= 0 ? "sval" : "val";
                con.closeDB();
                sql += ",\r\nMAX(CASE WHEN hdr='" + commtable.get("commodity_fieldoriginal") + "' THEN " + sfield + " END) AS '" + commtable.get("commodity_fieldoriginal") + "' ";
            }
            if(con != null)
            	con.closeDB();
            // The outer query groups by cdate, giving one row per date with one column per field
            // header, newest first.
            sql += "\r\nFROM (" + jointables + ") as outertable";
            jointables = sql + " GROUP BY cdate ORDER BY cdate DESC";
            
            log.debug("generated query:"+jointables);
        	return jointables;
         }catch(Exception e){
            
            ClientErrorMgmt.reportError(e, null);
            throw e;
        }
    
    }
    
    

}
