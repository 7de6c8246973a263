/*
 * Holds one scheduled job's weekday, hour, minute and days as strings and converts them to
 * numbers. getSchedulerMapping parses an XML file whose path comes from Config. It makes a Vector
 * from mapping/scheduler and one instance per job element, with fields filled from that element's
 * attributes. Each number getter returns -1 for a missing or unreadable value.
 */
package com.fe.xml;

import com.fe.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.apache.commons.digester.Digester;

public class XMLScheduler {
	private String weekday;

	private String hour;

	private String minute;

	private String days;

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	/**
	 * addSetProperties copies job attributes onto same-named setters, so the four values must be
	 * attributes, not child elements. setNext then adds each job to the Vector, which parse
	 * returns as the root object.
	 */
	public static Vector getSchedulerMapping() throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		// do not resolve external entities
		digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
		digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		digester.addObjectCreate("mapping/scheduler", "java.util.Vector");
		digester.addSetProperties("mapping/scheduler");

		digester.addObjectCreate("mapping/scheduler/job", "com.fe.xml.XMLScheduler");
		digester.addSetProperties("mapping/scheduler/job");
		digester.addSetNext("mapping/scheduler/job", "add", "com.fe.xml.XMLScheduler");

		return (Vector) digester.parse(new File(Config.getString("xls_mkt_bloomberg_mapping")));
	}

	/**
	 * @returns 1 based day of week.
	 */
	public int getWeekdayNumber() {
		// Matching ignores case but not spaces: "friday" gives Calendar.FRIDAY, which is 6, while
		// " friday" or an unknown name gives -1.
		int weekdayN = -1;
		if (weekday != null) {
			if (weekday.toUpperCase().equals("SUNDAY")) weekdayN = Calendar.SUNDAY;
			if (weekday.toUpperCase().equals("MONDAY")) weekdayN = Calendar.MONDAY;
			if (weekday.toUpperCase().equals("TUESDAY")) weekdayN = Calendar.TUESDAY;
			if (weekday.toUpperCase().equals("WEDNESDAY")) weekdayN = Calendar.WEDNESDAY;
			if (weekday.toUpperCase().equals("THURSDAY")) weekdayN = Calendar.THURSDAY;
			if (weekday.toUpperCase().equals("FRIDAY")) weekdayN = Calendar.FRIDAY;
			if (weekday.toUpperCase().equals("SATURDAY")) weekdayN = Calendar.SATURDAY;
		}
		return weekdayN;
	}

	public int getHourNumber() {
		return getNumber(hour);
	}

	public int getMinuteNumber() {
		return getNumber(minute);
	}

	public int getDaysNumber() {
		return getNumber(days);
	}

	/**
	 * parseInt neither trims nor accepts null, so "08" gives 8, but " 8" or a missing value gives
	 * -1, as does a literal "-1". No range check is made.
	 */
	private int getNumber(String hour) {
		int n = -1;
		try {
			n = Integer.parseInt(hour);
		}
		catch (Exception e) {}
		return n;
	}
}
