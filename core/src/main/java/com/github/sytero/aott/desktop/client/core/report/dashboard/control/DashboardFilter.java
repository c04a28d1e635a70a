/*
 * Builds the range through four factories. Each takes epoch milliseconds, converts them to a local
 * date and moves back to the period's first day. It then adds one period for the exclusive end and
 * turns both dates into the epoch milliseconds of their first moment. DashboardBuckets uses the
 * category to slice the range.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.control;

import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

/**
 * The range [from, to) that the dashboard shows: the local day, week, month or year holding a
 * time, in the system's time zone. A week starts on the default locale's first day of the week.
 */
public final class DashboardFilter {

	private final DashboardCategory category;

	private final long from;

	private final long to;

	private DashboardFilter(DashboardCategory category, LocalDate fromDate, LocalDate toDate) {
		this.category = category;
		this.from = toMillis(fromDate);
		this.to = toMillis(toDate);
	}

	public static DashboardFilter currentDay() {
		return day(System.currentTimeMillis());
	}

	public static DashboardFilter day(long time) {
		LocalDate date = toLocalDate(time);
		// The end is the next day's start, so across a daylight-saving change a day spans 23 or 25
		// hours.
		return new DashboardFilter(DashboardCategory.DAILY, date, date.plusDays(1));
	}

	public static DashboardFilter week(long time) {
		// Day-of-week value 1 is the locale's first day. A Wednesday therefore moves back to the
		// preceding Sunday under a Sunday-first locale, or to the Monday under a Monday-first one.
		LocalDate date = toLocalDate(time).with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1);
		return new DashboardFilter(DashboardCategory.WEEKLY, date, date.plusWeeks(1));
	}

	public static DashboardFilter month(long time) {
		LocalDate date = toLocalDate(time).with(TemporalAdjusters.firstDayOfMonth());
		return new DashboardFilter(DashboardCategory.MONTHLY, date, date.plusMonths(1));
	}

	public static DashboardFilter year(long time) {
		LocalDate date = toLocalDate(time).with(TemporalAdjusters.firstDayOfYear());
		return new DashboardFilter(DashboardCategory.YEARLY, date, date.plusYears(1));
	}

	public DashboardCategory getCategory() {
		return category;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	private static LocalDate toLocalDate(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long toMillis(LocalDate date) {
		// atStartOfDay gives the date's first valid time, which is later than midnight where the
		// zone skips midnight.
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
