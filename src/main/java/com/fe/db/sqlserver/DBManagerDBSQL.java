/*
 * SQL Server variant of DBManagerDB that adds nothing and inherits all of its behaviour.
 */
package com.fe.db.sqlserver;

import com.fe.db.DBManagerDB;

public class DBManagerDBSQL extends DBManagerDB {
}
