package com.github.sytero.aott.desktop.client.core.report.util;

import java.util.concurrent.TimeUnit;

/**
 * The bucket lengths a chart can aggregate by, from the shortest to the longest. Zooming moves
 * from one step to the next and stops at MINIMUM and MAXIMUM.
 */
public enum Aggregation {

    SECONDS_1(TimeUnit.SECONDS.toMillis(1)),
    SECONDS_5(TimeUnit.SECONDS.toMillis(5)),
    SECONDS_15(TimeUnit.SECONDS.toMillis(15)),
    SECONDS_30(TimeUnit.SECONDS.toMillis(30)),
    MINUTES_1(TimeUnit.MINUTES.toMillis(1)),
    MINUTES_5(TimeUnit.MINUTES.toMillis(5)),
    MINUTES_15(TimeUnit.MINUTES.toMillis(15)),
    MINUTES_30(TimeUnit.MINUTES.toMillis(30)),
    HOURS_1(TimeUnit.HOURS.toMillis(1)),
    HOURS_3(TimeUnit.HOURS.toMillis(3)),
    HOURS_6(TimeUnit.HOURS.toMillis(6)),
    HOURS_12(TimeUnit.HOURS.toMillis(12)),
    DAYS_1(TimeUnit.DAYS.toMillis(1)),
    DAYS_7(TimeUnit.DAYS.toMillis(7)),
    DAYS_30(TimeUnit.DAYS.toMillis(30));

    public static final Aggregation MINIMUM = SECONDS_1;

    public static final Aggregation MAXIMUM = DAYS_30;

    private final long millis;

    Aggregation(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
