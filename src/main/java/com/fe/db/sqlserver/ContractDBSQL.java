package com.fe.db.sqlserver;

import com.fe.db.ContractDB;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class ContractDBSQL extends ContractDB {

	public ContractDBSQL(String tablename) {
		this.tablename = tablename;
	}

	protected String tablename;

	public void updateRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void addRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void createTable(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void createTable(Connection conn,int expiryMonths) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void updateSValRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void addSValRecords(Connection conn,Vector records) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void createSValTable(Connection conn,int expiryMonths) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	/** The count of values held in val: none means the table holds its values in sval. */
	public int checkSValueField(Connection conn) throws Exception {
		return ((Number) new QueryRunner().query(conn, "SELECT COUNT(*) FROM " + tablename + " WHERE val IS NOT NULL",
				new ScalarHandler<Object>())).intValue();
	}

	public int countRecords(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public boolean checkSValueFieldTypeExist(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List getContractTitles(Connection conn) throws Exception {
		return getContractTitles(conn, null);
	}

	/** The contracts of the table, within the date filter when there is one. */
	public List getContractTitles(Connection conn,String dateQuery) throws Exception {
		return new QueryRunner().query(conn, "SELECT DISTINCT contract FROM " + tablename
				+ (dateQuery == null || dateQuery.equals("") ? "" : " WHERE " + dateQuery) + " ORDER BY contract",
				new ColumnListHandler<Object>());
	}

	public void updateMasterTable(Connection connection,String theme, String contractName) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

}
