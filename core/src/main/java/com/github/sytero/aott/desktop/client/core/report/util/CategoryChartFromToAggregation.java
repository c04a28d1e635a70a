package com.github.sytero.aott.desktop.client.core.report.util;

/**
 * The range [from, to) shown by the category chart, one column per aggregation bucket. Made by
 * RoundUtils.roundForZoomCategory, so to - from is a whole number of buckets.
 */
public class CategoryChartFromToAggregation {

    private final long from;

    private final long to;

    private final long aggregation;

    public CategoryChartFromToAggregation(long from, long to, long aggregation) {
        this.from = from;
        this.to = to;
        this.aggregation = aggregation;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public long getAggregation() {
        return aggregation;
    }

    @Override
    public String toString() {
        return "CategoryChartFromToAggregation{from=" + from + ", to=" + to + ", aggregation=" + aggregation + "}";
    }
}
