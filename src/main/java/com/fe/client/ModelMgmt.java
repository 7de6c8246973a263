/*
 * Serves model data from the historical model database on top of MigrationMgmt. Query building
 * goes to StrategyMgmt, and imports run through CurrentModelData and HistoricalModelData. Failures
 * are reported to ClientErrorMgmt together with the arguments, then rethrown. Because
 * generateSQLXLQuery2 is overridden, every call to it on a ModelMgmt, including the one from
 * genSQLXLQryModel, builds the query with StrategyMgmt.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentModelData;
import com.fe.migrate.historical.HistoricalModelData;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ModelMgmt extends MigrationMgmt {
    private Logger log = Logger.getLogger(ModelMgmt.class);

    /**
     * Both branches make the same call, so the result does not depend on all.
     */
    public String genSQLXLQryModel(String table_field, String date,
                                   String ref, boolean all, Vector models,
                                   String modelName) throws Exception {
        if (all) {
            return generateSQLXLQuery2(new HistoricalModelData(this).getDB(), table_field,
                                       date, ref, models, modelName);
        } else {
            return generateSQLXLQuery2(new HistoricalModelData(this).getDB(), table_field,
                                       date, ref, models, modelName);
        }
    }


    /**
     * With all set, contracts are built from date, models and modelName; otherwise only the table
     * is used and those arguments are ignored.
     */
    public String genModelContracts(String table, boolean all, String date,
                                    Vector models,
                                    String modelName) throws Exception {
        try {
            if (all) {
                return generateAllContracts(new HistoricalModelData(this).getDB(),
                                            table, date, models, modelName);
            } else {
                return generateContracts(new HistoricalModelData(this).getDB(),
                                         table);
            }
        } catch (Exception e) {
            ClientErrorMgmt.reportError(e,
                                        "fieldtable:" + table +
                                        ",allCommoditiesSelected:" + all +
                                        ",dateQuery:" + date + ",commodities:" +
                                        models + ",commString:" +
                                        modelName);
            throw e;
        }
    }


    /**
     * Returns true on success and never false; an empty file list is thrown, caught below,
     * reported and rethrown like any other failure.
     */
    public boolean importModelCurrentData() throws Exception {
        CurrentModelData data = new CurrentModelData(this);
        try {
            if (data.getFiles().length > 0) {
                data.startProcess();
            } else {
                throw new Exception("Importing Current data failed. No source files found!");
            }
        } catch (Exception e) {
            ClientErrorMgmt.reportError(e, null);
            throw e;
        }
        return true;
    }


    /**
     * Passing true for dup turns the duplicate check off, because startProcess receives its
     * negation.
     */
    public boolean importModelHistoryData(boolean dup) throws Exception {
        boolean checkDup = !dup;
        HistoricalModelData data = new HistoricalModelData(this);
        try {
            setMessageClientServe("Processing...");
            if (data.getFiles().length > 0) {
                setMessageClientServe("Processing...");
                data.startProcess(checkDup);
            } else {
                throw new Exception("Importing historical data failed. No source files found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ClientErrorMgmt.reportError(e, "ignoreDupCheck:" + dup);

            throw e;
        }
        return true;
    }

    public List getModelFieldTables(String table) throws Exception {
        try {
            return getFieldTables(new HistoricalModelData(this).getDB(), table);
        } catch (Exception e) {
            ClientErrorMgmt.reportError(e, "mtable:" + table);
            throw e;
        }
    }

    /**
     * Opens the given database, lists the field tables for table, and closes the connection before
     * returning.
     */
    private List getFieldTables(String db, String table) throws Exception {
        try {
            UtilDB utilDB = new SuperDB().getUtilDB(db);
            utilDB.connectDB(db);
            List fields = utilDB.listFieldTables(utilDB.connection(), table);
            utilDB.closeDB();
            return fields;
        } catch (Exception e) {
            ClientErrorMgmt.reportError(e, "mtable:" + table);
            throw e;
        }

    }

    @Override
    public String generateSQLXLQuery2(String db, String fieldTable, String dateQuery,
                                      String contracts, Vector commodities,
                                      String commString) throws Exception {
        // A new StrategyMgmt is made for each call, so no state is kept between queries.
        StrategyMgmt str = new StrategyMgmt();
        return str.generateSQLXLQuery2(db, fieldTable, dateQuery, contracts, commodities, commString);

    }

    public String generateMultiSQLModel(Vector fieldOriginals, String dateQuery,
                                        String contract, Vector commodities,
                                        String commString)  throws Exception {
        return generateMultiSQL2(new HistoricalModelData(this).getDB(),
                                 fieldOriginals, dateQuery, contract, commodities, commString);
    }

    /**
     * Builds a query over several fields through StrategyMgmt, against the model database when
     * reached from generateMultiSQLModel.
     */
    private String generateMultiSQL2(String db, Vector fieldOriginals, String dateQuery,
                               String contract, Vector commodities,
                               String commString) throws Exception {
        StrategyMgmt str = new StrategyMgmt();
        return str.generateMultiSQL2(db, fieldOriginals, dateQuery, contract, commodities,
                                commString);
    }
}
