package com.fe.db.mysql;

import com.fe.db.sqlserver.ContractDBSQL;

public class ContractDBMySql extends ContractDBSQL {

	public ContractDBMySql(String tablename) {
		super(tablename);
	}
}
