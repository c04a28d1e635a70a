/*
 * Turns one array of bucket times into a chart series. The superclass gets the values as a boxed
 * list together with the shared dates and the color. A parallel array holds one tooltip per
 * bucket, in the same order.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppAggregatedSeries;
import com.github.sytero.aott.desktop.client.core.report.util.DurationFormatterUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One process's bars: milliseconds per bucket, with a tooltip per bucket.
 */
public class AggregatedProcessSeries extends ActiveAppAggregatedSeries {

	private final String[] toolTips;

	public AggregatedProcessSeries(String process, List<Date> xData, long[] times, Color color) {
		super(process, xData, Arrays.stream(times).boxed().collect(Collectors.toList()), color);
		// Each tooltip is the name followed by the formatted duration in parentheses, so tooltip i
		// belongs to bar i.
		this.toolTips = Arrays.stream(times).mapToObj(t -> String.format("%s (%s)", process, DurationFormatterUtils.format(t))).toArray(String[]::new);
	}

	public String[] getToolTips() {
		return toolTips;
	}
}
