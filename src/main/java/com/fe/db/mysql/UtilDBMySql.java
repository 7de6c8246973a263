/*
 * Reuses every UtilDBSQL operation unchanged and adds no members of its own.
 */
package com.fe.db.mysql;

import com.fe.db.sqlserver.UtilDBSQL;

public class UtilDBMySql extends UtilDBSQL {
}
