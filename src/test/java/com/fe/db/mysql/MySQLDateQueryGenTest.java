/*
 * Checks that convertFromSQL rewrites SQL Server dateadd calls, nested and in any letter case,
 * into MySQL DATE_ADD with INTERVAL units. It leaves already converted text unchanged and passes
 * null and empty input straight through.
 */
package com.fe.db.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MySQLDateQueryGenTest {

	@Test
	public void convertsSqlServerDateFiltersOnceAndForAll() {
		String mysql = "cdate>=DATE_ADD(DATE_ADD(NOW(), INTERVAL -2 DAY), INTERVAL -1 MONTH) AND cdate<CURRENT_TIMESTAMP";
		assertEquals(mysql, MySQLDateQueryGen.convertFromSQL("cdate>=dateadd( mm ,-1,DATEADD(dd,-2,GetDate())) AND cdate<CURRENT_TIMESTAMP"));
		assertEquals(mysql, MySQLDateQueryGen.convertFromSQL(mysql));
		assertEquals("cdate>DATE_ADD('Jan 1, 2020', INTERVAL 1 YEAR)", MySQLDateQueryGen.convertFromSQL("cdate>DATEADD(yy,1,'Jan 1, 2020')"));
		assertNull(MySQLDateQueryGen.convertFromSQL(null));
		assertEquals("", MySQLDateQueryGen.convertFromSQL(""));
	}
}
