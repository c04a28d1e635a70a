package com.github.sytero.aott.desktop.client.core.report.interaction;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.source.interaction.event.InteractionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Counts keyboard and mouse interactions per aggregation bucket of the XY range. The buckets and
 * their zero counts exist from construction, so an unpopulated instance already gives a full
 * date series to create the chart series with.
 */
public class InteractionChartData {

    private final XYChartFromToAggregation xyChartFromToAggregation;
    private final List<Date> xData;
    private final List<Long> yData;

    /**
     * At least one bucket, like the real-time chart: bucket i starts at from + i * aggregation.
     */
    public InteractionChartData(XYChartFromToAggregation xyChartFromToAggregation) {
        this.xyChartFromToAggregation = xyChartFromToAggregation;
        int buckets = Math.max(1, Math.toIntExact((xyChartFromToAggregation.getTo() - xyChartFromToAggregation.getFrom()) / xyChartFromToAggregation.getAggregation()));
        this.xData = IntStream.range(0, buckets)
                .mapToObj(i -> new Date(xyChartFromToAggregation.getFrom() + i * xyChartFromToAggregation.getAggregation()))
                .collect(Collectors.toList());
        this.yData = new ArrayList<>(Collections.nCopies(buckets, 0L));
    }

    /**
     * Adds the count of every InteractionEvent in [from, to) to its bucket; events need not be
     * sorted.
     */
    public void populate(List<AbstractUserEvent> userEvents) {
        userEvents.stream()
                .filter(InteractionEvent.class::isInstance)
                .map(InteractionEvent.class::cast)
                .filter(e -> e.getTimestamp() >= xyChartFromToAggregation.getFrom())
                .filter(e -> e.getTimestamp() < xyChartFromToAggregation.getTo())
                .forEach(e -> {
                    int idx = Math.toIntExact((e.getTimestamp() - xyChartFromToAggregation.getFrom()) / xyChartFromToAggregation.getAggregation());
                    yData.set(idx, yData.get(idx) + e.getCount());
                });
    }

    public List<Date> getXData() {
        return xData;
    }

    public List<Long> getYData() {
        return yData;
    }
}
