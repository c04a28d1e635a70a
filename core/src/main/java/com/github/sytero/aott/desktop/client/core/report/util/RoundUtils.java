package com.github.sytero.aott.desktop.client.core.report.util;

/**
 * Rounds a wanted range to a chart range: a number of buckets of one Aggregation step, starting at
 * from rounded down to a multiple of that step (counted from the epoch, in UTC).
 */
public final class RoundUtils {

    private RoundUtils() {
    }

    /**
     * The smallest step whose buckets reach to, so the whole range [from, to] is shown. Capped at
     * MAXIMUM, which then may not reach to. Example: from 0, to 3,600,000 and 320 buckets give 15 s
     * steps (320 x 15 s = 80 min).
     */
    public static XYChartFromToAggregation roundForZoomOut(long from, long to, int buckets) {
        Aggregation aggregation = smallestReaching(from, to, buckets);
        long roundedFrom = roundDown(from, aggregation);
        return new XYChartFromToAggregation(roundedFrom, roundedFrom + buckets * aggregation.getMillis());
    }

    /**
     * The largest step whose buckets fit into [from, to], at least MINIMUM. A range cut down from a
     * window of one step therefore gets a smaller step, and the window stays inside the range.
     * Example: from 0, to 3,150,000 (7/8 of 3,600,000) and 320 buckets give 5 s steps.
     */
    public static XYChartFromToAggregation roundForZoomIn(long from, long to, int buckets) {
        Aggregation aggregation = Aggregation.MINIMUM;
        for (Aggregation candidate : Aggregation.values()) {
            if (candidate.getMillis() * buckets <= to - from) {
                aggregation = candidate;
            }
        }
        long roundedFrom = roundDown(from, aggregation);
        return new XYChartFromToAggregation(roundedFrom, roundedFrom + buckets * aggregation.getMillis());
    }

    /**
     * Exactly categories buckets of the smallest step that reaches to, as roundForZoomOut does.
     * The XY bucket count does not change the category range; it is taken for symmetry with the
     * XY methods.
     */
    public static CategoryChartFromToAggregation roundForZoomCategory(long from, long to, int xyBuckets, int categories) {
        Aggregation aggregation = smallestReaching(from, to, categories);
        long roundedFrom = roundDown(from, aggregation);
        return new CategoryChartFromToAggregation(roundedFrom, roundedFrom + categories * aggregation.getMillis(), aggregation.getMillis());
    }

    private static Aggregation smallestReaching(long from, long to, int buckets) {
        for (Aggregation candidate : Aggregation.values()) {
            if (roundDown(from, candidate) + buckets * candidate.getMillis() >= to) {
                return candidate;
            }
        }
        return Aggregation.MAXIMUM;
    }

    private static long roundDown(long timestamp, Aggregation aggregation) {
        return Math.floorDiv(timestamp, aggregation.getMillis()) * aggregation.getMillis();
    }
}
