package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppAggregatedSeries;

import java.awt.Color;
import java.util.Date;
import java.util.List;

/**
 * One process's bars: milliseconds per bucket, with a tooltip per bucket.
 */
public class AggregatedProcessSeries extends ActiveAppAggregatedSeries {

	private final String[] toolTips;

	public AggregatedProcessSeries(String process, List<Date> xData, List<Long> yData, Color color, String[] toolTips) {
		super(process, xData, yData, color);
		this.toolTips = toolTips;
	}

	public String[] getToolTips() {
		return toolTips;
	}
}
