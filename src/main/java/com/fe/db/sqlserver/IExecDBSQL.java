/*
 * Stores and reads the strategy catalogue on SQL Server over plain JDBC, using the connection that
 * the inherited connection() supplies. Groups, folders, strategies and per-contract strategy
 * parameters live in ie_group, ie_folder, ie_strategy and ie_parameter. Each method prepares its
 * own statement, runs it once or in a loop, copies rows into Vectors or Maps (whole rows through
 * dbutils BasicRowProcessor.toMap) and closes the statement before returning. Strategies point to
 * folders by numeric folder_id and to their parent by parent_strategy name, so a rename of a
 * parent must also rewrite its children. Parameter lookups can layer a contract's own values over
 * those stored under the contract "Default".
 */
package com.fe.db.sqlserver;

import com.fe.db.IExecDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;

public class IExecDBSQL extends IExecDB {

    @Override
    public List listGroups() throws Exception {
        List results = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Rows come back in disp_order, the column setGroupOrder writes, so the list follows the
        // last saved ordering.
        stmt = connection().prepareStatement("Select * from ie_group ORDER BY disp_order");
        rs = stmt.executeQuery();
        results = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            results.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return results;
    }

    @Override
    public void setGroupOrder(Vector uids)throws Exception{
        PreparedStatement stmt = connection().prepareStatement("UPDATE ie_group SET disp_order=? WHERE group_uid=?");
        // The position in the Vector becomes disp_order, counting from 0. For example, ["g7","g2"]
        // gives g7 the value 0 and g2 the value 1. Groups missing from the Vector keep their old
        // disp_order. A uid that matches no row updates nothing. Each element must be a String, or
        // the cast throws.
        int cnt=0;
        for(Iterator ite=uids.iterator();ite.hasNext();){
            stmt.setInt(1,cnt++);
            stmt.setString(2,(String)ite.next());
            // The updates run one by one, not as a batch. If one fails, whether the earlier ones
            // persist depends on the connection's commit mode.
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public List listFolders() throws Exception {
        List folders = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        stmt = connection().prepareStatement("Select * FROM ie_folder ORDER BY folder_name");
        rs = stmt.executeQuery();
        folders = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            folders.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return folders;
    }

    @Override
    public String getFolderName(int folderId) throws Exception {
        String name = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        stmt = connection().prepareStatement("Select folder_name  FROM  ie_folder  WHERE id=?");
        stmt.setInt(1, folderId);
        rs = stmt.executeQuery();
        // The loop keeps the name from the last matching row. With no match it returns null.
        while (rs.next()) {
            name = rs.getString(1);
        }
        rs.close();
        stmt.close();
        return name;
    }

    @Override
    public void renameStrategy(int id, String strategyName, String fileName) throws Exception {
        PreparedStatement stmt = null;
        stmt = connection().prepareStatement("UPDATE ie_strategy SET strategy_name=?,file_name=? WHERE id=?");
        stmt.setString(1, strategyName);
        stmt.setString(2, fileName);
        stmt.setInt(3, id);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public void renameParentStrategy(int id, String strategyName, String fileName, String prevStrategyName) throws Exception {
        PreparedStatement stmt = null;
        // This first statement renames the strategy row itself. The second statement then follows
        // the rename to its children.
        stmt = connection().prepareStatement("UPDATE ie_strategy SET strategy_name=?,file_name=? WHERE id=?");
        stmt.setString(1, strategyName);
        stmt.setString(2, fileName);
        stmt.setInt(3, id);
        stmt.executeUpdate();
        stmt.close();
        // Children refer to their parent by name, not id. Every row whose parent_strategy equals
        // the old name is repointed; renaming "A" to "B" turns all parent_strategy "A" rows into
        // "B". If prevStrategyName is wrong, those children keep pointing at a name that no longer
        // exists.
        stmt = connection().prepareStatement("UPDATE ie_strategy SET parent_strategy=? WHERE parent_strategy=?");
        stmt.setString(1, strategyName);
        stmt.setString(2, prevStrategyName);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public void moveFolder(int folderId, String groupUid) throws Exception {
        PreparedStatement stmt = connection().prepareStatement("UPDATE ie_folder SET group_uid = ? WHERE  id=?");
        stmt.setString(1, groupUid);
        stmt.setInt(2, folderId);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public void updateStrategyFolder(int strategyId, int folderId) throws Exception {
        PreparedStatement stmt = connection().prepareStatement("UPDATE ie_strategy SET folder_id=? WHERE id=?");
        stmt.setInt(1, folderId);
        stmt.setInt(2, strategyId);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public List listStrategies() throws Exception {
        List strategies = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The left outer join keeps strategies that have no folder, such as those made by
        // createChildStrategy, with folder_name null. Sorting by parent_strategy first groups
        // children under their parent's name. SQL Server sorts nulls first, so top-level
        // strategies lead the list.
        stmt = connection().prepareStatement("Select a.*,b.folder_name  FROM  ie_strategy as a left outer join ie_folder as b on a.folder_id=b.id order by a.parent_strategy, a.strategy_name");
        rs = stmt.executeQuery();
        strategies = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            strategies.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return strategies;
    }

    @Override
    public Map getStrategy(int id) throws Exception {
        Map strategy = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        stmt = connection().prepareStatement("Select a.*,b.folder_name FROM  ie_strategy as a left outer join ie_folder as b on a.folder_id=b.id WHERE  a.id=? ORDER BY a.strategy_name ");
        stmt.setInt(1, id);
        rs = stmt.executeQuery();
        BasicRowProcessor rp = new BasicRowProcessor();
        // Only the first row is read. If no strategy has this id, the result is null.
        if (rs.next()) {
            strategy = rp.toMap(rs);
        }
        rs.close();
        stmt.close();
        return strategy;
    }

    @Override
    public Vector getUniqueContracts(String strategyName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns each contract that has at least one parameter row for the strategy, in no
        // guaranteed order.
        stmt = connection().prepareStatement("Select DISTINCT contract FROM ie_parameter WHERE strategy_name=? ");
        stmt.setString(1, strategyName);
        rs = stmt.executeQuery();
        Vector contracts = new Vector();
        while (rs.next()) {
            contracts.add(rs.getString("contract"));
        }
        rs.close();
        stmt.close();
        return contracts;
    }

    @Override
    public void addParameters(ArrayList<Map> params, String strategyName) throws Exception {
        PreparedStatement stmt = null;

        // Saving is replace-all: every parameter row of strategyName is deleted, then the list is
        // inserted. An empty list therefore just clears the strategy's parameters.
        stmt = connection().prepareStatement("DELETE FROM ie_parameter WHERE strategy_name=?");
        stmt.setString(1, strategyName);
        stmt.executeUpdate();
        stmt.close();

        stmt = connection().prepareStatement("INSERT INTO ie_parameter(strategy_name,contract,placeholder,value) VALUES(?,?,?,?)");
        Map param = null;
        for (Iterator ite = params.iterator(); ite.hasNext();) {
            param = (Map) ite.next();
            // The inserted strategy_name comes from each map's "strategy_name" entry, not from the
            // strategyName argument. A map naming another strategy is stored under that name and
            // is not covered by the delete above. Missing keys bind SQL null.
            stmt.setString(1, (String) param.get("strategy_name"));
            stmt.setString(2, (String) param.get("contract"));
            stmt.setString(3, (String) param.get("placeholder"));
            stmt.setString(4, (String) param.get("value"));
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public void removeContract(String strategyName, String contract) throws Exception {
        PreparedStatement stmt = null;
        stmt = connection().prepareStatement("DELETE FROM ie_parameter WHERE strategy_name=? AND contract=?");
        stmt.setString(1, strategyName);
        stmt.setString(2, contract);
        stmt.executeUpdate();
        stmt.close();
    }

    @Override
    public Map getParameterValues(String name, String contract) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        stmt = connection().prepareStatement("Select placeholder,value FROM ie_parameter WHERE strategy_name=? AND contract=?");
        stmt.setString(1, name);
        stmt.setString(2, contract);
        rs = stmt.executeQuery();
        // Maps placeholder to value for one exact contract, with no Default fallback. A repeated
        // placeholder keeps the last row's value.
        HashMap paramValues = new HashMap();
        while (rs.next()) {
            paramValues.put(rs.getString("placeholder"), rs.getString("value"));
        }
        rs.close();
        stmt.close();
        return paramValues;
    }

    @Override
    public Map getParameterValuesUnique(String strategyName, String contract) throws Exception {
        //convoluted SQL to get priority of values, contract-specific values override the Default contract's values
        String sql = "";
        sql += "select * from (";
        sql += "  select * from ie_parameter  where datalength(value)>0 and contract=? and strategy_name=?  ";
        sql += "  union all \t";
        sql += "  select * from ie_parameter  where datalength(value)>0 and contract=? and strategy_name=? ";
        sql += "            and placeholder NOT IN ";
        sql += "                ( select placeholder from ie_parameter  where  datalength(value)>0 and contract=? and strategy_name=?)";
        sql += ") as a where a.strategy_name=?";

        // The union returns the contract's own non-empty values, plus Default values for
        // placeholders the contract has no non-empty value for. datalength(value)>0 drops both
        // null and empty values, so an empty contract value falls back to Default. For example, X
        // has p1="5" and Default has p1="1" and p2="2"; the result is {p1=5, p2=2}.
        PreparedStatement stmt = connection().prepareStatement(sql);
        // Parameters 1 and 2 select the contract branch, 3 and 4 the Default branch, 5 and 6 the
        // placeholders to exclude from Default, and 7 the outer filter. If contract is "Default",
        // the second branch excludes everything the first returns.
        stmt.setString(1, contract);
        stmt.setString(2, strategyName);
        stmt.setString(3, "Default");
        stmt.setString(4, strategyName);
        stmt.setString(5, contract);
        stmt.setString(6, strategyName);
        stmt.setString(7, strategyName);

        ResultSet rs = stmt.executeQuery();
        HashMap paramValues = new HashMap();
        while (rs.next()) {
            paramValues.put(rs.getString("placeholder"), rs.getString("value"));
        }
        rs.close();
        stmt.close();
        return paramValues;
    }

    @Override
    public Map getStrategy(String strategyName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        stmt = connection().prepareStatement("Select *  FROM  ie_strategy WHERE  strategy_name=?");
        stmt.setString(1, strategyName);
        rs = stmt.executeQuery();
        Map strategy = null;
        BasicRowProcessor rp = new BasicRowProcessor();
        // Only the first row with this name is used. If there is none, null is returned.
        if (rs.next()) {
            strategy = rp.toMap(rs);
        }
        rs.close();
        stmt.close();
        return strategy;
    }

    @Override
    public Vector getStrategies(Vector strategyNames) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // one placeholder per strategy name
        String list = "''";
        for (Iterator ite = strategyNames.iterator(); ite.hasNext();) {
            ite.next();
            list += ",?";
        }
        stmt = connection().prepareStatement("Select *  FROM  ie_strategy WHERE strategy_name IN (" + list + ") ORDER BY strategy_name ");
        int index = 1;
        for (Iterator ite = strategyNames.iterator(); ite.hasNext();) {
            // Elements go through String.valueOf, so any object type is accepted. A null element
            // binds the text "null".
            stmt.setString(index++, String.valueOf(ite.next()));
        }
        rs = stmt.executeQuery();
        Vector strategy = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            strategy.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return strategy;
    }

    @Override
    public int createStrategy(int folderId, String strategyName, String xmlName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        stmt = connection().prepareStatement("INSERT INTO ie_strategy(folder_id,strategy_name,file_name) VALUES(?,?,?)", Statement.RETURN_GENERATED_KEYS);
        stmt.setInt(1, folderId);
        stmt.setString(2, strategyName);
        stmt.setString(3, xmlName);
        stmt.executeUpdate();
        // Stays 0 when the driver returns no generated key, so a 0 result means the id is unknown.
        int referalId = 0;
        rs = stmt.getGeneratedKeys();
        if (rs.next()) {
            referalId = rs.getInt(1);
        }
        stmt.close();
        return referalId;
    }

    @Override
    public int createChildStrategy(String parent, String strategyName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A child row gets a parent name and a strategy name only; folder_id and file_name are
        // left to their column defaults.
        stmt = connection().prepareStatement("INSERT INTO ie_strategy(parent_strategy,strategy_name) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);
        stmt.setString(1, parent);
        stmt.setString(2, strategyName);
        stmt.executeUpdate();
        int referalId = 0;
        rs = stmt.getGeneratedKeys();
        if (rs.next()) {
            referalId = rs.getInt(1);
        }
        stmt.close();
        return referalId;
    }


    @Override
    public int getFolderID(String folderName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        stmt = connection().prepareStatement("Select * FROM ie_folder WHERE folder_name=?");
        stmt.setString(1, folderName);
        rs = stmt.executeQuery();
        int id = 0;
        // The first folder with the name wins. 0 means no match, which callers cannot tell apart
        // from a real id of 0.
        if (rs.next()) {
            id = rs.getInt("id");
        }
        rs.close();
        stmt.close();
        return id;
    }

    @Override
    public int createFolder(String name, String group_uid) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        stmt = connection().prepareStatement("INSERT INTO ie_folder(folder_name,group_uid) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);
        stmt.setString(1, name);
        stmt.setString(2, group_uid);
        stmt.executeUpdate();
        // Returns the identity value of the new folder, or 0 when no key comes back.
        rs = stmt.getGeneratedKeys();
        int id = 0;
        if (rs.next()) {
            id = rs.getInt(1);
        }
        stmt.close();
        return id;
    }

    /**
     * list folders
     */
    @Override
    public List listOfFolders() throws Exception {
        List folders = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Same rows and ordering as listFolders.
        stmt = connection().prepareStatement("Select * FROM ie_folder ORDER BY folder_name");
        rs = stmt.executeQuery();
        folders = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            folders.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return folders;
    }


    @Override
    public List listOfFolders(String groupUid) throws Exception {
        List folders = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Limits listOfFolders to one group's folders, still ordered by name.
        stmt = connection().prepareStatement("Select * FROM ie_folder WHERE group_uid=?  ORDER BY folder_name");
        stmt.setString(1, groupUid);
        rs = stmt.executeQuery();
        folders = new Vector();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            folders.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return folders;
    }

    @Override
    public Vector getContractTree() throws Exception {
        Vector result = new Vector();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String sql = "";
        // Reads from other databases through SQL Server's database..table form. Rows are kept only
        // for commodities listed in commodityRef. The date must equal what
        // dbo.udf_GetPrevNextWorkDay returns for today with 'Previous'; CONVERT to DATE drops the
        // time of day. Results are ordered by commodity, then year and month.
        sql += " SELECT contract,commodity as commodity";
        sql += " FROM trading..tblContractAllocation ";
        sql += " WHERE commodity in (SELECT commodity from tradingRef..commodityRef) ";
        sql += " AND date=dbo.udf_GetPrevNextWorkDay(CONVERT(DATE,GETDATE(),101),'Previous') ";
        sql += " ORDER BY commodity, [YEAR] ASC,[MONTH] ASC  ";

        stmt = connection().prepareStatement(sql);
        rs = stmt.executeQuery();
        BasicRowProcessor rp = new BasicRowProcessor();
        while (rs.next()) {
            result.add(rp.toMap(rs));
        }
        rs.close();
        stmt.close();
        return result;
    }

    @Override
    public Vector<String> getCommodityTree() throws Exception {
        Vector result = new Vector();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String sql = "";
        // Commodities come back in the reference table's orderNo order, as plain strings.
        sql += "SELECT commodity from TradingRef..commodityRef ORDER BY orderNo";
        stmt = connection().prepareStatement(sql);
        rs = stmt.executeQuery();
        while (rs.next()) {
            result.add(rs.getString("commodity"));
        }
        rs.close();
        stmt.close();
        return result;
    }

    @Override
    public boolean isParent(String parent) throws Exception {
        boolean parentExist = false;
        PreparedStatement stmt = connection().prepareStatement("select * from ie_strategy where parent_strategy=?");
        stmt.setString(1, parent);
        ResultSet rs = stmt.executeQuery();
        // True as soon as any strategy names this one as its parent. Only the first row is
        // examined.
        if (rs.next()) {
            parentExist = true;
        }
        rs.close();
        stmt.close();
        return parentExist;
    }
}
