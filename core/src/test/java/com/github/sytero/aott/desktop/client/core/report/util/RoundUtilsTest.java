/*
 * Checks how RoundUtils aligns a zoom range: from is rounded down to a multiple of an Aggregation
 * step, and the step is chosen so that the given number of buckets spans the requested range.
 * Category zoom works with 12 buckets here, zoom in and zoom out with 320 points, and every kind
 * stays between the MINIMUM and MAXIMUM steps.
 */
package com.github.sytero.aott.desktop.client.core.report.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoundUtilsTest {

    /**
     * 2025-12-17 10:00:00 UTC, a multiple of every step up to a day.
     */
    private static final long T = 1765965600000L;

    @Test
    void categoryRangeIsTwelveBucketsOfTheSmallestStepReachingTo() {
        // 3 h in 12 buckets is 15 min each, and T is already aligned, so the range comes back
        // unchanged.
        CategoryChartFromToAggregation aligned = RoundUtils.roundForZoomCategory(T, T + 3 * 3_600_000, 320, 12);
        assertEquals(T, aligned.getFrom());
        assertEquals(T + 3 * 3_600_000, aligned.getTo());
        assertEquals(Aggregation.MINUTES_15.getMillis(), aligned.getAggregation());

        // From rounded down to 15 min no longer reaches to with 12 buckets, so the step grows.
        CategoryChartFromToAggregation unaligned = RoundUtils.roundForZoomCategory(T + 420_000, T + 420_000 + 3 * 3_600_000, 320, 12);
        // T + 7 min rounds down to T, and 12 × 15 min from there ends at T + 3 h, short of T + 3 h
        // 7 min, so 30 min buckets are used and the range grows to 6 h.
        assertEquals(T, unaligned.getFrom());
        assertEquals(12 * Aggregation.MINUTES_30.getMillis(), unaligned.getTo() - unaligned.getFrom());
        assertEquals(Aggregation.MINUTES_30.getMillis(), unaligned.getAggregation());
    }

    @Test
    void zoomOutCoversTheRangeAndZoomInFitsIntoIt() {
        XYChartFromToAggregation out = RoundUtils.roundForZoomOut(T, T + 3_600_000, 320);
        assertEquals(T, out.getFrom());
        // 320 points of 15 s cover the hour and end at T + 80 min.
        assertEquals(T + 320 * 15_000, out.getTo());
        assertEquals(Aggregation.SECONDS_15.getMillis(), out.getAggregation());

        // The wheel cuts an eighth of the span: the next smaller step, inside the cut range.
        XYChartFromToAggregation in = RoundUtils.roundForZoomIn(T + 300_000, out.getTo() - 300_000, 320);
        // T + 5 min is already a multiple of 5 s, so from stays put.
        assertEquals(T + 300_000, in.getFrom());
        assertEquals(Aggregation.SECONDS_5.getMillis(), in.getAggregation());
        assertTrue(in.getTo() <= out.getTo() - 300_000);
    }

    @Test
    void zoomStopsAtMinimumAndMaximum() {
        // One second over 320 points needs less than the smallest step, so the step is held at
        // MINIMUM.
        assertEquals(Aggregation.MINIMUM.getMillis(), RoundUtils.roundForZoomIn(T, T + 1000, 320).getAggregation());
        // An empty range gets the smallest step too.
        assertEquals(Aggregation.MINIMUM.getMillis(), RoundUtils.roundForZoomOut(T, T, 320).getAggregation());
        // 400 maximum steps cannot fit 320 points, so the step stops at MAXIMUM and does not grow
        // further.
        assertEquals(Aggregation.MAXIMUM.getMillis(), RoundUtils.roundForZoomOut(T, T + 400 * Aggregation.MAXIMUM.getMillis(), 320).getAggregation());
        // Likewise 13 maximum steps in 12 category buckets.
        assertEquals(Aggregation.MAXIMUM.getMillis(), RoundUtils.roundForZoomCategory(T, T + 13 * Aggregation.MAXIMUM.getMillis(), 320, 12).getAggregation());
    }
}
