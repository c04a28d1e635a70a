package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardBuckets;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessConverterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Time per process in each bucket of the filter's range, one series per converted process name
 * in the order the processes first occur.
 */
public class AggregatedProcessChartData {

	private final DashboardFilter dashboardFilter;

	private final ProcessColorService processColorService;

	private final List<AggregatedProcessSeries> processSeriesList;

	public AggregatedProcessChartData(DashboardFilter dashboardFilter, ProcessColorService processColorService) {
		this.dashboardFilter = dashboardFilter;
		this.processColorService = processColorService;
		this.processSeriesList = new ArrayList<>();
	}

	public void populate(List<AbstractUserEvent> userEvents) {
		List<Long> bounds = DashboardBuckets.getBounds(dashboardFilter);
		List<Date> xData = DashboardBuckets.getBucketStarts(bounds);
		Map<String, long[]> timePerProcess = DashboardBuckets.getTimePerBucket(bounds, userEvents, e -> ProcessConverterUtils.convert(e.getProcess()));

		timePerProcess.forEach((process, times) -> processSeriesList.add(new AggregatedProcessSeries(process, xData, times, processColorService.getColor(process))));
	}

	/**
	 * Named as in the category chart's data, whose panel code this one shares.
	 */
	public List<AggregatedProcessSeries> getCategorySeriesList() {
		return processSeriesList;
	}
}
