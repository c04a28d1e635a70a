package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import java.awt.Color;
import java.util.Date;
import java.util.List;

/**
 * One process's bars: milliseconds per bucket, with a tooltip per bucket.
 */
public class AggregatedProcessSeries {

	private final String process;

	private final List<Date> xData;

	private final List<Long> yData;

	private final Color color;

	private final String[] toolTips;

	public AggregatedProcessSeries(String process, List<Date> xData, List<Long> yData, Color color, String[] toolTips) {
		this.process = process;
		this.xData = xData;
		this.yData = yData;
		this.color = color;
		this.toolTips = toolTips;
	}

	public String getProcess() {
		return process;
	}

	public List<Date> getXData() {
		return xData;
	}

	public List<Long> getYData() {
		return yData;
	}

	public Color getColor() {
		return color;
	}

	public String[] getToolTips() {
		return toolTips;
	}
}
