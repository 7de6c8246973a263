/*
 * Declares a WikiDB subclass that adds no members of its own.
 */
package com.fe.db.mysql;

import com.fe.db.WikiDB;

public class WikiDBMySql extends WikiDB {
}
