package com.github.sytero.aott.desktop.client.core.report.dashboard;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The buckets of the dashboard's bar charts: DAILY the 24 hours of the day, WEEKLY its 7 days,
 * MONTHLY the days of the month, YEARLY its 12 months, all in the system's time zone.
 */
public final class DashboardBuckets {

    /**
     * Each window counts at most this long, as in the donut.
     */
    public static final long MAX_TIME_TO_COUNT = 5000;

    private DashboardBuckets() {
    }

    /**
     * The start of every bucket, then the end of the last one, which is the filter's end.
     */
    public static List<Long> getBounds(DashboardFilter filter) {
        ZonedDateTime from = Instant.ofEpochMilli(filter.getFrom()).atZone(ZoneId.systemDefault());
        List<Long> bounds = new ArrayList<>();
        for (int i = 0; bounds.isEmpty() || bounds.get(bounds.size() - 1) < filter.getTo(); i++) {
            ZonedDateTime start;
            switch (filter.getCategory()) {
                case DAILY:
                    // Whole hours from the start, as the hour labels count them.
                    start = from.plusSeconds(i * 3600L);
                    break;
                case WEEKLY:
                case MONTHLY:
                    start = from.plusDays(i);
                    break;
                case YEARLY:
                    start = from.plusMonths(i);
                    break;
                default:
                    throw new IllegalStateException("Not implemented, category: " + filter.getCategory());
            }
            bounds.add(Math.min(start.toInstant().toEpochMilli(), filter.getTo()));
        }
        return bounds;
    }

    public static List<Date> getBucketStarts(List<Long> bounds) {
        return bounds.subList(0, bounds.size() - 1).stream().map(Date::new).collect(Collectors.toList());
    }

    /**
     * Time per key and bucket, in milliseconds, keys in the order they first occur. Each window
     * change inside the filter counts until the next one, at most 5000 ms and never past its
     * bucket's end.
     */
    public static Map<String, long[]> getTimePerBucket(List<Long> bounds, List<AbstractUserEvent> userEvents, Function<CurrentWindowChangedEvent, String> key) {
        List<CurrentWindowChangedEvent> events = getWindowChanges(bounds.get(0), bounds.get(bounds.size() - 1), userEvents);

        Map<String, long[]> timePerBucket = new LinkedHashMap<>();
        int bucket = 0;
        for (int i = 0; i < events.size(); i++) {
            long timestamp = events.get(i).getTimestamp();
            while (bounds.get(bucket + 1) <= timestamp) {
                bucket++;
            }
            long timeUntilNextEvent = i < events.size() - 1 ? events.get(i + 1).getTimestamp() - timestamp : MAX_TIME_TO_COUNT;
            long timeUntilBucketEnd = bounds.get(bucket + 1) - timestamp;
            long addTime = Math.min(MAX_TIME_TO_COUNT, Math.min(timeUntilNextEvent, timeUntilBucketEnd));
            timePerBucket.computeIfAbsent(key.apply(events.get(i)), k -> new long[bounds.size() - 1])[bucket] += addTime;
        }
        return timePerBucket;
    }

    /**
     * The window changes in [from, to), in the order of the user events.
     */
    public static List<CurrentWindowChangedEvent> getWindowChanges(long from, long to, List<AbstractUserEvent> userEvents) {
        return userEvents.stream()
                .filter(e -> e.getTimestamp() >= from)
                .filter(e -> e.getTimestamp() < to)
                .filter(CurrentWindowChangedEvent.class::isInstance)
                .map(CurrentWindowChangedEvent.class::cast)
                .collect(Collectors.toList());
    }
}
