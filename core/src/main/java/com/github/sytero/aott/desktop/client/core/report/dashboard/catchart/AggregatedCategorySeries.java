package com.github.sytero.aott.desktop.client.core.report.dashboard.catchart;

import com.github.sytero.aott.desktop.client.core.report.dashboard.procchart.AggregatedProcessSeries;

import java.awt.Color;
import java.util.Date;
import java.util.List;

/**
 * One category's bars: milliseconds per bucket, with a tooltip per bucket, the same as a
 * process's.
 */
public class AggregatedCategorySeries extends AggregatedProcessSeries {

    public AggregatedCategorySeries(String category, List<Date> xData, long[] times, Color color) {
        super(category, xData, times, color);
    }

    public String getCategory() {
        return getProcess();
    }
}
