package com.github.sytero.aott.desktop.client.core.report.internal;

import java.lang.reflect.Field;

import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.internal.chartpart.Plot_;
import org.knowm.xchart.internal.series.Series;
import org.knowm.xchart.style.Styler;

/**
 * Reaches into xchart where it offers no public access.
 */
public final class XChartsUtils {

    private XChartsUtils() {
    }

    /**
     * The chart's plot, whose bounds say where the data is drawn. xchart keeps it in the protected
     * field plot and its getter is package-private, so it is read by reflection.
     */
    @SuppressWarnings("unchecked")
    public static Plot_<Styler, Series> getPlot(Chart<? extends Styler, ? extends Series> chart) {
        try {
            Field plot = Chart.class.getDeclaredField("plot");
            plot.setAccessible(true);
            return (Plot_<Styler, Series>) plot.get(chart);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to read the plot of the chart", e);
        }
    }
}
