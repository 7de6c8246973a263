/*
 * Reads the shipped scheduler mapping and checks the weekday, hour, minute and days numbers of its
 * two jobs. It then checks on a fresh XMLScheduler that weekday names map Sunday to 1 and Saturday
 * to 7 in any letter case, and that unset or unreadable values read as -1.
 */
package com.fe.xml;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** S9 the scheduler part of the shipped market mapping, and the rules of its numbers. */
public class XMLSchedulerTest {

	@Test
	public void jobsOfTheShippedMapping() throws Exception {
		Vector jobs = XMLScheduler.getSchedulerMapping();
		assertEquals(2, jobs.size());
		XMLScheduler monday = (XMLScheduler) jobs.get(0), friday = (XMLScheduler) jobs.get(1);
		assertEquals("2 7 30 5", monday.getWeekdayNumber() + " " + monday.getHourNumber() + " " + monday.getMinuteNumber() + " " + monday.getDaysNumber());
		assertEquals("6 18 0 10", friday.getWeekdayNumber() + " " + friday.getHourNumber() + " " + friday.getMinuteNumber() + " " + friday.getDaysNumber());
	}

	@Test
	public void weekdayNamesInAnyCaseAndUnreadableNumbers() {
		XMLScheduler job = new XMLScheduler();
		assertEquals(-1, job.getWeekdayNumber());
		job.setWeekday("sunday");
		assertEquals(1, job.getWeekdayNumber());
		job.setWeekday("SATURDAY");
		assertEquals(7, job.getWeekdayNumber());
		job.setWeekday("Sat");
		assertEquals(-1, job.getWeekdayNumber());
		// A leading blank makes the hour unreadable, so no trimming is expected.
		job.setHour(" 7");
		assertEquals(-1, job.getHourNumber());
	}
}
