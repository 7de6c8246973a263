/*
 * Rewrites the SQL Server date functions in a user's filter as MySQL text. GETDATE() is replaced
 * by a regex first. Then each DATEADD( is found, its three arguments are split out by arguments,
 * the call is rebuilt, and the string is scanned again from the start.
 */
package com.fe.db.mysql;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the SQL Server date filters users type into MySQL: DATEADD(unit,n,date) becomes
 * DATE_ADD(date, INTERVAL n UNIT) and GETDATE() becomes NOW(); CURRENT_TIMESTAMP and comparisons
 * on cdate are MySQL already. A converted filter converts to itself.
 */
public class MySQLDateQueryGen {

	private static final Pattern DATEADD = Pattern.compile("(?i)\\bDATEADD\\s*\\(");
	/**
	 * Maps each lower-case SQL Server unit name or abbreviation to its MySQL INTERVAL unit; for
	 * example, "dd" and "d" both map to DAY. The first entry of each row is only the target, not a
	 * key.
	 */
	private static final Map UNITS = new HashMap();
	static {
		String[][] units = { { "YEAR", "year", "yy", "yyyy" }, { "QUARTER", "quarter", "qq", "q" },
				{ "MONTH", "month", "mm", "m" }, { "WEEK", "week", "wk", "ww" },
				{ "DAY", "day", "dd", "d", "dayofyear", "dy", "y", "weekday", "dw", "w" }, { "HOUR", "hour", "hh" },
				{ "MINUTE", "minute", "mi", "n" }, { "SECOND", "second", "ss", "s" } };
		for (int i = 0; i < units.length; i++)
			for (int j = 1; j < units[i].length; j++)
				UNITS.put(units[i][j], units[i][0]);
	}

	public static String convertFromSQL(String dateQuery) {
		if (dateQuery == null || dateQuery.equals(""))
			return dateQuery;
		// For example, "cdate > DATEADD(day,-7,GETDATE())" first becomes "cdate >
		// DATEADD(day,-7,NOW())" and then "cdate > DATE_ADD(NOW(), INTERVAL -7 DAY)".
		String query = dateQuery.replaceAll("(?i)\\bGETDATE\\s*\\(\\s*\\)", "NOW()");
		Matcher m = DATEADD.matcher(query);
		while (m.find()) {
			Vector args = new Vector();
			int close = arguments(query, m.end(), args);
			// A DATEADD with no closing bracket, or with other than three arguments, stops the
			// loop and leaves it and every later DATEADD as written.
			if (close < 0 || args.size() != 3)
				break;
			String unit = ((String) args.get(0)).trim();
			// The lookup is lower-cased, so "DD" and "dd" both map to DAY; a unit missing from
			// UNITS is upper-cased as written.
			String mysqlUnit = (String) UNITS.get(unit.toLowerCase());
			query = query.substring(0, m.start()) + "DATE_ADD(" + ((String) args.get(2)).trim() + ", INTERVAL "
					+ ((String) args.get(1)).trim() + " " + (mysqlUnit == null ? unit.toUpperCase() : mysqlUnit) + ")"
					+ query.substring(close + 1);
			// The matcher restarts on the new string, so DATEADD(mm,1,DATEADD(dd,1,cdate))
			// converts the outer call first and the inner call next, giving
			// DATE_ADD(DATE_ADD(cdate, INTERVAL 1 DAY), INTERVAL 1 MONTH).
			m = DATEADD.matcher(query);
		}
		return query;
	}

	/** Splits the arguments from start up to the matching ')' at commas outside brackets and quotes; the ')' index, or -1. */
	private static int arguments(String query, int start, Vector args) {
		int depth = 0, from = start;
		boolean quoted = false;
		for (int i = start; i < query.length(); i++) {
			char c = query.charAt(i);
			// A quote toggles the flag, so commas and brackets inside string literals are skipped;
			// a doubled quote toggles twice and leaves the flag as before.
			if (c == '\'')
				quoted = !quoted;
			else if (quoted)
				continue;
			else if (c == '(')
				depth++;
			else if (c == ')' && depth > 0)
				depth--;
			else if ((c == ',' || c == ')') && depth == 0) {
				args.add(query.substring(from, i));
				from = i + 1;
				if (c == ')')
					return i;
			}
		}
		return -1;
	}
}
