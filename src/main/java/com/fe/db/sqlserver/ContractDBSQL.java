package com.fe.db.sqlserver;

import com.fe.db.ContractDB;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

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

	public int checkSValueField(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public int countRecords(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public boolean checkSValueFieldTypeExist(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List getContractTitles(Connection conn) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public List getContractTitles(Connection conn,String futureChain) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

	public void updateMasterTable(Connection connection,String theme, String contractName) throws Exception {
		throw new UnsupportedOperationException("issue B");
	}

}
