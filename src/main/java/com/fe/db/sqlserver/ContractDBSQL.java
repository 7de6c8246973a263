/*
 * Reads and writes one field table, named at construction, whose rows hold cdate, contract, val
 * and sval. updateRecords updates matching rows one at a time and batch-inserts the rest through
 * addRecords. createTable makes the table if it is absent, and updateMasterTable registers it in
 * asset_master. The table name goes into every statement as written, so it must be a valid
 * identifier.
 */
package com.fe.db.sqlserver;

import com.fe.data.Contract;
import com.fe.db.ContractDB;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class ContractDBSQL extends ContractDB {

	public ContractDBSQL(String tablename) {
		this.tablename = tablename;
	}

	/**
	 * Set only by the constructor and used as written in SQL; ContractDBMySql inherits it.
	 */
	protected String tablename;

	/**
	 * Sets the value of each Contract's date and name; a Contract with no such row is added.
	 */
	public void updateRecords(Connection conn,Vector records) throws Exception {
		// Matches on both date and contract, so every row with that pair gets the new value.
		PreparedStatement stm = conn.prepareStatement("UPDATE "+tablename+" SET val=? WHERE cdate=? AND contract=?");
		Vector missing = new Vector();
		for (int i=0;i<records.size();i++){
			Contract contract = (Contract)records.get(i);
			stm.setDouble(1, contract.getValue());
			// The Timestamp keeps the time of day, so the stored cdate must equal the Contract's
			// full date and time for the update to find the row.
			stm.setTimestamp(2, new Timestamp(contract.getCdate().getTime()));
			stm.setString(3, contract.getName());
			// Misses are inserted only after all updates have run. So two records with the same
			// new date and contract both miss and are both inserted. For example, with A present
			// and B absent, A is updated and B is inserted.
			if (stm.executeUpdate()==0) missing.add(contract);
		}
		stm.close();
		addRecords(conn, missing);
	}

	public void addRecords(Connection conn,Vector records) throws Exception {
		PreparedStatement stm = conn.prepareStatement("INSERT INTO "+tablename+" (cdate,contract,val) VALUES (?,?,?)");
		for (int i=0;i<records.size();i++){
			Contract contract = (Contract)records.get(i);
			stm.setTimestamp(1, new Timestamp(contract.getCdate().getTime()));
			stm.setString(2, contract.getName());
			stm.setDouble(3, contract.getValue());
			// All rows go to the database in one executeBatch; sval is left null.
			stm.addBatch();
		}
		stm.executeBatch();
		stm.close();
	}

	/**
	 * Creates the field table unless it exists.
	 */
	public void createTable(Connection conn) throws Exception {
		// Looks up the exact table name in the connection's catalog, in any schema.
		ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, tablename, null);
		boolean exists = rs.next();
		rs.close();
		if (!exists){
			Statement stm = conn.createStatement();
			// val may be null and sval holds text values; contract names are limited to 100
			// characters.
			stm.execute("CREATE TABLE "+tablename+" (cdate DATETIME NOT NULL, contract VARCHAR(100) NOT NULL, val DOUBLE PRECISION NULL, sval VARCHAR(255) NULL)");
			stm.close();
		}
	}

	public void createTable(Connection conn,int expiryMonths) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateSValRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addSValRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void createSValTable(Connection conn,int expiryMonths) throws Exception {
		throw new UnsupportedOperationException();
	}

	/** The count of values held in val: none means the table holds its values in sval. */
	public int checkSValueField(Connection conn) throws Exception {
		return ((Number) new QueryRunner().query(conn, "SELECT COUNT(*) FROM " + tablename + " WHERE val IS NOT NULL",
				new ScalarHandler<Object>())).intValue();
	}

	public int countRecords(Connection conn) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean checkSValueFieldTypeExist(Connection conn) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getContractTitles(Connection conn) throws Exception {
		return getContractTitles(conn, null);
	}

	/** The contracts of the table, within the date filter when there is one. */
	public List getContractTitles(Connection conn,String dateQuery) throws Exception {
		// The filter is appended after WHERE as written; for example, "cdate >= NOW()" gives "...
		// WHERE cdate >= NOW() ORDER BY contract". ColumnListHandler returns the first column of
		// each row.
		return new QueryRunner().query(conn, "SELECT DISTINCT contract FROM " + tablename
				+ (dateQuery == null || dateQuery.equals("") ? "" : " WHERE " + dateQuery) + " ORDER BY contract",
				new ColumnListHandler<Object>());
	}

	/**
	 * Lists the field table in asset_master under the commodity (theme) and the field's original
	 * name, unless it is listed.
	 */
	public void updateMasterTable(Connection connection,String theme, String contractName) throws Exception {
		PreparedStatement stm = connection.prepareStatement("SELECT commodity FROM asset_master WHERE commodity_field=?");
		stm.setString(1, tablename);
		ResultSet rs = stm.executeQuery();
		boolean listed = rs.next();
		rs.close();
		stm.close();
		// Only tablename is checked, so a later call with another theme or name leaves the
		// existing row unchanged.
		if (!listed){
			stm = connection.prepareStatement("INSERT INTO asset_master (commodity,commodity_field,commodity_fieldoriginal) VALUES (?,?,?)");
			stm.setString(1, theme);
			stm.setString(2, tablename);
			stm.setString(3, contractName);
			stm.executeUpdate();
			stm.close();
		}
	}

}
