package com.github.sytero.aott.desktop.client.core.report.dashboard;

/**
 * The period the dashboard shows: a day, a week, a month or a year.
 */
public enum DashboardCategory {

    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY
}
