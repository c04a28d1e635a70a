package com.github.sytero.aott.desktop.client.core.report.util;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Date patterns for chart axis labels.
 */
public final class DatePatternUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE_HOUR_MINUTE = "yyyy-MM-dd HH:mm";

    private static final String DATE = "yyyy-MM-dd";

    private DatePatternUtils() {
    }

    public static String getDefaultDateTime() {
        return DATE_TIME;
    }

    /**
     * The shortest pattern that loses nothing for these dates in the local time zone: the date
     * alone when all are at midnight, no seconds when all are on whole minutes, else the default.
     */
    public static String getPattern(List<Date> dates) {
        List<LocalTime> times = dates.stream()
                .map(d -> d.toInstant().atZone(ZoneId.systemDefault()).toLocalTime())
                .collect(Collectors.toList());
        if (times.stream().allMatch(LocalTime.MIDNIGHT::equals)) {
            return DATE;
        }
        if (times.stream().allMatch(t -> t.getSecond() == 0 && t.getNano() == 0)) {
            return DATE_HOUR_MINUTE;
        }
        return DATE_TIME;
    }
}
