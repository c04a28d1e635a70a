package com.github.sytero.aott.desktop.client.core.report.util;

/**
 * The range [from, to) shown by the XY charts, split into 320 buckets: the aggregation is the
 * length of one bucket. RoundUtils makes the range exactly 320 steps of one Aggregation long, and
 * panning moves it without changing its length, so the aggregation stays that step.
 */
public class XYChartFromToAggregation {

    public static final int BUCKETS = 320;

    private final long from;

    private final long to;

    private final long aggregation;

    public XYChartFromToAggregation(long from, long to) {
        this.from = from;
        this.to = to;
        this.aggregation = (to - from) / BUCKETS;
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
        return "XYChartFromToAggregation{from=" + from + ", to=" + to + ", aggregation=" + aggregation + "}";
    }
}
