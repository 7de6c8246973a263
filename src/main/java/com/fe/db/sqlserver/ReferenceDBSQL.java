/*
 * Reads and maintains reference data on SQL Server through the inherited connection(). This covers
 * contracts, commodities, securities and the tables that map friendly field names to bb field
 * names. Most methods run one parameterised query and turn each row into a Map with
 * BasicRowProcessor. getComContracts and getStrategyContractCommodities both return a TreeMap
 * holding a "commodity" Vector in first-seen order and a "contract" map from commodity to contract
 * names. Two methods build SQL from data: asset_master names, per commodity, a table with a
 * contract column, and one select per such table is joined into a union.
 * syncMarketContractsWithRef reads through a second connection passed in and writes through this
 * class's own connection.
 */
package com.fe.db.sqlserver;

import com.fe.data.CommodityInfo;
import com.fe.db.ReferenceDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.log4j.Logger;

public class ReferenceDBSQL extends ReferenceDB {

    /**
     * The logger is registered under ReferenceDB, so its output appears in the parent class's log
     * category.
     */
    private Logger log = Logger.getLogger(ReferenceDB.class);

    @Override
    public Map getComContracts() throws Exception {
        Statement stmt = connection().createStatement();

        //commodity_specify, falling back to the first two characters of the contract name
        String sql = "select isnull(commodity_specify, left(ltrim(name),2)) as com,name ";
        sql += " from contract_info";
        sql += " order by name,last_trade_date";

        ResultSet rs = stmt.executeQuery(sql);

        // commodities records keys in first-seen order, which follows the name sort of the query.
        // comContract is a TreeMap and so is keyed in sorted order.
        Vector commodities = new Vector();
        Map comContract = new TreeMap();

        while (rs.next()) {
            String com = rs.getString("com");
            String name = rs.getString("name");
            Vector contracts = null;
            // contains scans the Vector linearly. For example, rows ("CL","CLF5") then
            // ("CL","CLZ4") give {"CL"=["CLF5","CLZ4"]}.
            if (commodities.contains(com)) {
                contracts = (Vector) comContract.get(com);
            } else {
                contracts = new Vector();
                comContract.put(com, contracts);
                commodities.add(com);
            }
            contracts.add(name);
        }
        stmt.close();
        rs.close();

        // The result is keyed "commodity" for the ordered key list and "contract" for the
        // per-commodity lists.
        Map result = new TreeMap();
        result.put("commodity", commodities);
        result.put("contract", comContract);

        return result;
    }

    /**
     * return commodity and contracts used within strategies
     */
    @Override
    public Map getStrategyContractCommodities() throws Exception {
        Statement stmt0 = connection().createStatement();
        // Each asset_master row for the commodity yields one fragment ending in "union all". Two
        // rows with fields F1 and F2 give "select distinct contract from [F1] union all select
        // distinct contract from [F2] union all ".
        // MySQL joins strings with concat and knows no [name]
        PreparedStatement stmt1 = connection().prepareStatement(isMySQLDriver()
                ? "select concat('select distinct contract from ',commodity_field,' union all ') as q  from asset_master where commodity=?"
                : "select 'select distinct contract from ['+commodity_field+'] union all ' as q  from asset_master where commodity=?");
        Statement stmt2 = connection().createStatement();

        // For each distinct commodity, stmt1 builds a union over its tables and stmt2 runs it.
        // stmt1 and stmt2 are reused across iterations, so each inner result set is closed before
        // the next run.
        ResultSet strategies = stmt0.executeQuery("select distinct commodity from asset_master");

        Vector commodities = new Vector();
        Map comContract = new TreeMap();

        while (strategies.next()) {
            String commodity = strategies.getString("commodity");
            stmt1.setString(1, commodity);
            ResultSet builder = stmt1.executeQuery();
            String sql = "";
            while (builder.next()) {
                sql += builder.getString("q");
            }
            builder.close();

            // A commodity whose fragments add up to an empty string is skipped.
            if (sql == null || sql.equals("")) {
                continue;
            }

            // Every fragment ends in "union all", so a final null row closes the union and the
            // outer filter removes it. With one field F1 the query becomes "select distinct
            // contract from (select distinct contract from [F1] union all select null as contract)
            // as b where contract is not null".
            ResultSet rs = stmt2.executeQuery("select distinct contract from (" + sql + " select  null as contract ) as b where contract is not null ");
            while (rs.next()) {
                String name = rs.getString("contract");

                Vector contracts = null;
                // A commodity is added only when its union yields at least one contract.
                // Commodities without contracts appear in neither the Vector nor the map.
                if (commodities.contains(commodity)) {
                    contracts = (Vector) comContract.get(commodity);
                } else {
                    contracts = new Vector();
                    comContract.put(commodity, contracts);
                    commodities.add(commodity);
                }
                contracts.add(name);
            }
            rs.close();
        }
        stmt0.close();
        stmt1.close();
        stmt2.close();
        strategies.close();

        Map result = new TreeMap();
        result.put("commodity", commodities);
        result.put("contract", comContract);

        return result;
    }

    /**
     * contract info
     */
    @Override
    public void deleteFieldMapping(int id) throws Exception {
        // Removes one contract field mapping by its id.
        PreparedStatement stmt = connection().prepareStatement("DELETE FROM static_field_mapping WHERE id=?");
        stmt.setInt(1, id);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public void addFieldMapping(String friendlyName, String bbfieldname) throws Exception {
        // Adds a friendly-name to bb-field mapping for contract data.
        PreparedStatement stmt = connection().prepareStatement("INSERT INTO static_field_mapping(friendly_name, bb_fieldname) VALUES (?,?)");
        stmt.setString(1, friendlyName);
        stmt.setString(2, bbfieldname);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public Vector getFieldMapping() throws Exception {
        ResultSet rs = connection().prepareStatement("Select * from static_field_mapping").executeQuery();
        Vector results = new Vector();
        BasicRowProcessor rr = new BasicRowProcessor();
        while (rs.next()) {
            results.add(rr.toMap(rs));
        }
        // The statement was never stored in a variable, so it is reached through the result set to
        // be closed.
        rs.getStatement().close();
        return results;
    }

    /**
     * security info
     */
    @Override
    public void deleteSecFieldMapping(int id) throws Exception {
        // Removes one security field mapping by its id.
        PreparedStatement stmt = connection().prepareStatement("DELETE FROM security_static_fieldmapping WHERE id=?");
        stmt.setInt(1, id);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public void addSecFieldMapping(String friendlyName, String bbfieldname) throws Exception {
        // Adds a friendly-name to bb-field mapping for security data.
        PreparedStatement stmt = connection().prepareStatement("INSERT INTO security_static_fieldmapping(friendly_name, bb_fieldname) VALUES (?,?)");
        stmt.setString(1, friendlyName);
        stmt.setString(2, bbfieldname);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public Vector getSecFieldMapping() throws Exception {
        ResultSet rs = connection().prepareStatement("Select * from security_static_fieldmapping").executeQuery();
        Vector results = new Vector();
        BasicRowProcessor rr = new BasicRowProcessor();
        while (rs.next()) {
            results.add(rr.toMap(rs));
        }
        rs.getStatement().close();
        return results;
    }


    /**
     * commodity information
     */
    @Override
    public void updateCommodity(CommodityInfo com) throws Exception {
        String sql="";
        // This is an upsert. If a row for the commodity exists, UPDATE replaces INSERT.
        PreparedStatement check = connection().prepareStatement("SELECT  * from commodity_info WHERE commodity=?");
        check.setString(1,com.getCommodity());
        ResultSet rs= check.executeQuery();
        sql="INSERT INTO commodity_info(bbticker,fepricesample,fetradeunit,glsample,glticker,multiplefactorbn,name,nepricesample,netradeunit,nename,sector,units,multiplefactor,commodity)";
        sql+=" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        if(rs.next()){
            sql="UPDATE commodity_info";
            sql+=" SET bbticker=?,fepricesample=?,fetradeunit=?,glsample=?,glticker=?,multiplefactorbn=?,name=?,nepricesample=?,netradeunit=?,nename=?,sector=?,units=?,multiplefactor=?";
            sql+=" WHERE commodity=?";
        }
        check.close();

        // Both SQL texts bind the same 14 values in the same order. commodity comes last: as the
        // final inserted column for INSERT, and as the WHERE key for UPDATE. Changing one column
        // list means changing the other and these setters together.
        PreparedStatement stmt = connection().prepareStatement(sql);
        stmt.setString(1, com.getBbticker());
        stmt.setString(2, com.getFepricesample());
        stmt.setString(3, com.getFetradeunit());
        stmt.setString(4, com.getGlsample());
        stmt.setString(5, com.getGlticker());
        stmt.setString(6, com.getMultiplefactorbn());
        stmt.setString(7, com.getName());
        stmt.setString(8, com.getNepricesample());
        stmt.setString(9, com.getNetradeunit());
        stmt.setString(10, com.getNename());
        stmt.setString(11, com.getSector());
        stmt.setString(12, com.getUnits());
        stmt.setString(13, com.getMultiplefactor());
        stmt.setString(14, com.getCommodity());
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public Map getCommodityInfo(String com) throws Exception {
        Map info = null;
        PreparedStatement stmt = connection().prepareStatement("Select * from commodity_info WHERE commodity=?");
        stmt.setString(1, com);
        ResultSet rs = stmt.executeQuery();
        BasicRowProcessor rr = new BasicRowProcessor();
        // The last matching row is kept. With no match the result is null.
        while (rs.next()) {
            info = rr.toMap(rs);
        }
        rs.close();
        stmt.close();
        return info;
    }


    /**
     * contract information
     */
    @Override
    public Map getContractInfo(String contract) throws Exception {
        Map info = null;
        // Leading spaces are ignored on both sides: ltrim on the column, and trim on the argument.
        // A stored " CLZ4" is therefore found by "CLZ4 ". A null contract throws before the query
        // runs.
        PreparedStatement stmt = connection().prepareStatement("Select * from contract_info WHERE ltrim(name)=?");
        stmt.setString(1, contract.trim());
        ResultSet rs = stmt.executeQuery();
        BasicRowProcessor rr = new BasicRowProcessor();
        while (rs.next()) {
            info = rr.toMap(rs);
        }
        rs.close();
        stmt.close();
        return info;
    }


    @Override
    public void syncMarketContractsWithRef(Connection bfConnection) throws Exception {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        // The fragments are built and run on bfConnection. A constant first select lets each
        // asset_master fragment begin with UNION ALL.
        String sql = "select 'select '+char(39) +char(39) +' ' as q";
        sql += " union all";
        sql += " select 'UNION ALL select distinct contract from ['+ commodity_field+'] ' as q  from asset_master";
        rs = bfConnection.createStatement().executeQuery(sql);
        sql = "";
        while (rs.next()) {
            // Fragments are joined with spaces into a single union query.
            sql += rs.getString(1) + " ";
        }
        rs.close();

        if (sql == null || sql.equals("")) {
            return;
        }

        rs = bfConnection.createStatement().executeQuery(sql);
        // IF NOT EXISTS inserts a name only when contract_info lacks it, so existing contracts are
        // left as they are. The name is bound twice, once for the check and once for the insert.
        sql = "IF NOT EXISTS (select * from contract_info where name=?) BEGIN  insert into contract_info(name) values(?) END";
        stmt = connection().prepareStatement(sql);
        while (rs.next()) {
            String contract = rs.getString(1);
            // Null and empty contract values are skipped rather than inserted.
            if (contract == null || contract.equals("")) {
                continue;
            }
            stmt.setString(1, contract);
            stmt.setString(2, contract);
            stmt.executeUpdate();
        }
        rs.close();
        stmt.close();
    }

    /**
     * security information
     */
    @Override
    public Map getSecurityInfo(String security) throws Exception {
        Map info = null;
        // Matches the way getContractInfo does, ignoring leading spaces, but against
        // security_info. The last matching row is kept.
        PreparedStatement stmt = connection().prepareStatement("Select * from security_info WHERE ltrim(name)=?");
        stmt.setString(1, security.trim());
        ResultSet rs = stmt.executeQuery();
        BasicRowProcessor rr = new BasicRowProcessor();
        while (rs.next()) {
            info = rr.toMap(rs);
        }
        return info;
    }

    @Override
    public Vector getContractBBInfo(String contract) throws Exception {
        // The left join keeps field rows with no mapping, whose friendly_name is then null. The
        // contract name is matched exactly, without the trimming used in getContractInfo.
        PreparedStatement stmt = connection().prepareStatement("select b.friendly_name,value from contract_info_fields as a left outer join static_field_mapping as b on a.bb_fieldname=b.bb_fieldname"
                + "\twhere a.contract_id in (select id from contract_info where name=?)");
        stmt.setString(1, contract);
        ResultSet rs = stmt.executeQuery();
        BasicRowProcessor rr = new BasicRowProcessor();
        Vector results = new Vector();
        while (rs.next()) {
            results.add(rr.toMap(rs));
        }
        return results;
    }

    @Override
    public Vector getSecurityBBInfo(String security) throws Exception {
        // Works like getContractBBInfo on the security tables, and also returns bb_fieldname for
        // each row.
        PreparedStatement stmt = connection().prepareStatement("select b.friendly_name,value,b.bb_fieldname from security_info_fields as a left outer join security_static_fieldmapping as b on a.bb_fieldname=b.bb_fieldname"
                + "\twhere a.security_id in (select id from security_info where name=?)");
        stmt.setString(1, security);
        ResultSet rs = stmt.executeQuery();
        BasicRowProcessor rr = new BasicRowProcessor();
        Vector results = new Vector();
        while (rs.next()) {
            results.add(rr.toMap(rs));
        }
        return results;
    }

    @Override
    public Map getAllSecFieldValues(String fieldName) throws Exception {
        log.debug("getAllSecFieldValue() called");
        // Although the joins are outer, the filter on c.friendly_name keeps only securities that
        // have the named field. The LinkedHashMap keeps row order, and a security with several
        // such rows keeps its last value.
        PreparedStatement stmt = connection().prepareStatement("select a.name,b.value from security_info as a left outer join security_info_fields as b on a.id=b.security_id left outer join security_static_fieldmapping as c on c.bb_fieldname=b.bb_fieldname where c.friendly_name=?");
        stmt.setString(1, fieldName);
        ResultSet rs = stmt.executeQuery();
        LinkedHashMap results = new LinkedHashMap();

        while (rs.next()) {
            String secName = rs.getString("name");
            String value = rs.getString("value");
            results.put(secName,value);
        }
        return results;
    }


    @Override
    public Map getAllSecFieldValue(String fieldName) throws Exception {
        log.debug("getAllSecFieldValue() called");
        PreparedStatement stmt = connection().prepareStatement("select a.name,c.friendly_name,b.value from security_info as a left outer join security_info_fields as b on a.id=b.security_id left outer join security_static_fieldmapping as c on c.bb_fieldname=b.bb_fieldname where c.friendly_name=?");
        stmt.setString(1, fieldName);
        ResultSet rs = stmt.executeQuery();
        Map results = new LinkedHashMap();

        // Builds a nested map from security name to a map of friendly_name to value. For example,
        // rows (S1,Px,10) and (S2,Px,11) give {S1={Px=10}, S2={Px=11}}.
        while (rs.next()) {
            String secName = rs.getString("name");
            String fldName = rs.getString("friendly_name");
            String value = rs.getString("value");
            if (fldName != null) {
                Map r = null;
                if (results.containsKey(secName))
                    r = (Map) results.get(secName);
                else {
                    r = new LinkedHashMap();
                    results.put(secName,r);
                }
                r.put(fldName, value);
            }
        }
        return results;
    }
}
