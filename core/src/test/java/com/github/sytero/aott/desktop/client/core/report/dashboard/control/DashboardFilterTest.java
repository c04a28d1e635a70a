/*
 * Checks that the day, week, month and year factories of DashboardFilter turn one instant into the
 * half-open local period holding it, with from at that period's local midnight and to at the next
 * period's start. The two helpers convert between local date-times and epoch millis in the system
 * default zone, so the expected bounds are local to whatever machine runs the test.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.control;

import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DashboardFilterTest {

	/**
	 * Turns a local wall-clock time into epoch millis in the system default zone, the zone all
	 * expected bounds here are built in.
	 */
	private static long millis(LocalDateTime dateTime) {
		return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * The reverse for dates: the local calendar date holding an epoch millisecond, used where the
	 * test does not fix the exact week start.
	 */
	private static LocalDate date(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Test
	void eachCategoryCoversTheLocalPeriodHoldingTheTime() {
		long time = millis(LocalDateTime.of(2026, 2, 18, 15, 30));

		DashboardFilter day = DashboardFilter.day(time);
		assertEquals(DashboardCategory.DAILY, day.getCategory());
		assertEquals(millis(LocalDateTime.of(2026, 2, 18, 0, 0)), day.getFrom());
		assertEquals(millis(LocalDateTime.of(2026, 2, 19, 0, 0)), day.getTo());

		DashboardFilter week = DashboardFilter.week(time);
		assertEquals(DashboardCategory.WEEKLY, week.getCategory());
		// The week's first weekday is not asserted, only that from and to lie seven calendar days
		// apart, so this passes whichever day the week starts on.
		assertEquals(date(week.getFrom()).plusWeeks(1), date(week.getTo()));
		// From is inclusive and to exclusive, and 18 February 15:30 must fall between them.
		assertTrue(week.getFrom() <= time && time < week.getTo());
		// The week begins at a local midnight, not at the time of day it was built from.
		assertEquals(millis(date(week.getFrom()).atStartOfDay()), week.getFrom());

		DashboardFilter month = DashboardFilter.month(time);
		assertEquals(DashboardCategory.MONTHLY, month.getCategory());
		assertEquals(millis(LocalDateTime.of(2026, 2, 1, 0, 0)), month.getFrom());
		assertEquals(millis(LocalDateTime.of(2026, 3, 1, 0, 0)), month.getTo());

		DashboardFilter year = DashboardFilter.year(time);
		assertEquals(DashboardCategory.YEARLY, year.getCategory());
		assertEquals(millis(LocalDateTime.of(2026, 1, 1, 0, 0)), year.getFrom());
		assertEquals(millis(LocalDateTime.of(2027, 1, 1, 0, 0)), year.getTo());
	}

	@Test
	void theNextPeriodStartsWhereTheLastEndsAcrossMonthAndYearEnds() {
		DashboardFilter lastDayOfYear = DashboardFilter.day(millis(LocalDateTime.of(2026, 12, 31, 23, 59)));
		// Feeding a period's exclusive end back in gives the next period: the end of 31 December
		// 2026 is 1 January 2027 00:00, which day() maps to 1 January.
		DashboardFilter nextDay = DashboardFilter.day(lastDayOfYear.getTo());
		assertEquals(LocalDate.of(2027, 1, 1), date(nextDay.getFrom()));

		DashboardFilter january = DashboardFilter.month(millis(LocalDateTime.of(2027, 1, 31, 12, 0)));
		// January's end is 1 February 00:00, which lies in February, so month() of it gives 1
		// February to 1 March.
		assertEquals(LocalDate.of(2027, 2, 1), date(DashboardFilter.month(january.getTo()).getFrom()));
		assertEquals(LocalDate.of(2027, 3, 1), date(DashboardFilter.month(january.getTo()).getTo()));

		DashboardFilter weekOverNewYear = DashboardFilter.week(millis(LocalDateTime.of(2026, 12, 31, 12, 0)));
		// The last millisecond before the week's end lies in 2027, so a week holding 31 December
		// 2026 runs on past the year end rather than being cut there.
		assertEquals(2027, date(weekOverNewYear.getTo() - 1).getYear());
	}
}
