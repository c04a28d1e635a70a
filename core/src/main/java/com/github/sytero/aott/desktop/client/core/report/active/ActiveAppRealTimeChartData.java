/*
 * Builds a timeline of the active process by cutting [from, to) into slots of the aggregation
 * length and assigning each slot to the process with the most window-change events in it, or to
 * Offline when it has none. populate keeps only window-change events, and calculateSeries sorts
 * them and walks the slots in order. Consecutive slots of the same process merge into one run,
 * drawn as a 1 at the run start and a 0 at its end. Windows and Offline are seeded with a (from,
 * 0) point and placed last, and each populate replaces the previous result.
 */
package com.github.sytero.aott.desktop.client.core.report.active;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;
import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessConverterUtils;
import com.github.sytero.aott.desktop.client.core.report.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.window.WindowChartColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ActiveAppRealTimeChartData {

    private final XYChartFromToAggregation xyChartFromToAggregation;
    private final WindowChartColorService chartColorService;
    /**
     * Replaced as a whole on every populate.
     */
    private final List<ActiveAppRealTimeSeries> activeAppRealTimeSeriesList;

    public ActiveAppRealTimeChartData(XYChartFromToAggregation xyChartFromToAggregation, WindowChartColorService chartColorService) {
        this.xyChartFromToAggregation = xyChartFromToAggregation;
        this.chartColorService = chartColorService;
        this.activeAppRealTimeSeriesList = new ArrayList<>();
    }

    public void populate(List<AbstractUserEvent> userEvents) {
        List<CurrentWindowChangedEvent> currentWindowsChangedEvents = userEvents.stream()
                .filter(CurrentWindowChangedEvent.class::isInstance)
                .map(CurrentWindowChangedEvent.class::cast)
                .collect(Collectors.toList());

        List<ActiveAppRealTimeSeries> activeAppRealTimeSeries = calculateSeries(currentWindowsChangedEvents);
        // Cleared only after calculateSeries returns, so an exception there leaves the previous
        // result in place.
        activeAppRealTimeSeriesList.clear();
        activeAppRealTimeSeriesList.addAll(activeAppRealTimeSeries);
    }

    public List<ActiveAppRealTimeSeries> getActiveAppRealTimeSeriesList() {
        return activeAppRealTimeSeriesList;
    }

    private List<ActiveAppRealTimeSeries> calculateSeries(List<CurrentWindowChangedEvent> events) {
        List<CurrentWindowChangedEvent> sortedRelevantEvents = events.stream()
                .filter(e -> e.getTimestamp() >= xyChartFromToAggregation.getFrom())
                .filter(e -> e.getTimestamp() < xyChartFromToAggregation.getTo())
                .sorted(Comparator.comparingLong(AbstractEvent::getTimestamp))
                .collect(Collectors.toList());

        Map<String, ActiveAppRealTimeChartDataInternal> applicationSeriesMap = new HashMap<>();

        // The seeded (from, 0) point keeps these two series non-empty, so they always appear even
        // when no slot is assigned to them.
        ActiveAppRealTimeChartDataInternal activeAppRealTimeChartDataInternalWindows = new ActiveAppRealTimeChartDataInternal("Windows");
        activeAppRealTimeChartDataInternalWindows.getXData().add(new Date(xyChartFromToAggregation.getFrom()));
        activeAppRealTimeChartDataInternalWindows.getYData().add(0L);
        applicationSeriesMap.put("Windows", activeAppRealTimeChartDataInternalWindows);

        ActiveAppRealTimeChartDataInternal activeAppRealTimeChartDataInternalOffline = new ActiveAppRealTimeChartDataInternal("Offline");
        activeAppRealTimeChartDataInternalOffline.getXData().add(new Date(xyChartFromToAggregation.getFrom()));
        activeAppRealTimeChartDataInternalOffline.getYData().add(0L);
        applicationSeriesMap.put("Offline", activeAppRealTimeChartDataInternalOffline);

        long duration = xyChartFromToAggregation.getTo() - xyChartFromToAggregation.getFrom();
        // For example, a duration of 3600000 and an aggregation of 60000 give 60 slots; the count
        // is at least 1 even when the window is shorter than one slot, and toIntExact throws if it
        // overflows an int.
        int dataLength = Math.max(1, Math.toIntExact(duration / xyChartFromToAggregation.getAggregation()));

        for (int i = 0; i < dataLength; i++) {
            long currentTimestamp = xyChartFromToAggregation.getFrom() + i * xyChartFromToAggregation.getAggregation();

            // Each slot rescans every event, and events are counted by raw process name before
            // conversion.
            Map<String, Long> processMapForPeriod = sortedRelevantEvents.stream()
                    .filter(e -> e.getTimestamp() >= currentTimestamp)
                    .filter(e -> e.getTimestamp() < currentTimestamp + xyChartFromToAggregation.getAggregation())
                    .collect(Collectors.groupingBy(CurrentWindowChangedEvent::getProcess, Collectors.counting()));

            // With equal counts the winner depends on HashMap iteration order, which is
            // unspecified; an empty slot becomes Offline.
            String process = processMapForPeriod.entrySet().stream()
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey)
                    .orElse("Offline");

            // Conversion happens after the vote, so two raw names that convert to the same name
            // are still counted separately.
            process = ProcessConverterUtils.convert(process);

            // A blank converted name makes the internal constructor throw here.
            ActiveAppRealTimeChartDataInternal activeAppRealTimeChartDataInternal = applicationSeriesMap.computeIfAbsent(process, ActiveAppRealTimeChartDataInternal::new);
            List<Date> xData = activeAppRealTimeChartDataInternal.getXData();
            List<Long> yData = activeAppRealTimeChartDataInternal.getYData();

            boolean newSection = xData.isEmpty();
            // A process seen for the first time starts a run of two points, for example (120000,
            // 1) and (180000, 0) for a slot at 120000.
            if (newSection) {
                xData.add(new Date(currentTimestamp));
                yData.add(1L);
                xData.add(new Date(currentTimestamp + xyChartFromToAggregation.getAggregation()));
                yData.add(0L);
            } else {
                int lastIdx = xData.size() - 1;
                Date lastXAsDate = xData.get(lastIdx);
                long lastX = lastXAsDate.getTime();
                // If the previous run ends where this slot starts, its end point is moved forward.
                // For example, slots at 0 and 60000 give x [0, 120000] and y [1, 0]. Only x
                // changes, so both lists keep the same length. The seeded (from, 0) point alone
                // ends no run, so a first slot of Windows or Offline starts one.
                boolean extendsLastEntry = lastIdx > 0 && lastX == currentTimestamp;
                if (extendsLastEntry) {
                    xData.remove(lastIdx);
                    xData.add(new Date(currentTimestamp + xyChartFromToAggregation.getAggregation()));
                } else {
                    // After a gap, a new run is added; if the last run ended at 120000 and this
                    // slot starts at 180000, (180000, 1) and (240000, 0) are added.
                    xData.add(new Date(currentTimestamp));
                    yData.add(1L);
                    xData.add(new Date(currentTimestamp + xyChartFromToAggregation.getAggregation()));
                    yData.add(0L);
                }
            }
        }

        // Other processes come in HashMap order, with Windows and Offline appended last. The lists
        // are handed over by reference, not copied.
        List<ActiveAppRealTimeSeries> applicationSeriesList = applicationSeriesMap.values().stream()
                .filter(e -> !e.getProcess().equals("Windows"))
                .filter(e -> !e.getProcess().equals("Offline"))
                .map(e -> new ActiveAppRealTimeSeries(e.getProcess(), e.getXData(), e.getYData(), chartColorService.getColor(e.getProcess())))
                .collect(Collectors.toList());

        applicationSeriesList.add(new ActiveAppRealTimeSeries(activeAppRealTimeChartDataInternalWindows.getProcess(),
                activeAppRealTimeChartDataInternalWindows.getXData(),
                activeAppRealTimeChartDataInternalWindows.getYData(),
                chartColorService.getColor(activeAppRealTimeChartDataInternalWindows.getProcess())));

        applicationSeriesList.add(new ActiveAppRealTimeSeries(activeAppRealTimeChartDataInternalOffline.getProcess(),
                activeAppRealTimeChartDataInternalOffline.getXData(),
                activeAppRealTimeChartDataInternalOffline.getYData(),
                chartColorService.getColor(activeAppRealTimeChartDataInternalOffline.getProcess())));

        return applicationSeriesList;
    }

    /**
     * Mutable builder for one process; calculateSeries adds points in pairs or moves only the last
     * x, so both lists keep the same length.
     */
    private static class ActiveAppRealTimeChartDataInternal {

        private final String process;

        private final List<Date> xData;

        private final List<Long> yData;

        public ActiveAppRealTimeChartDataInternal(String process) {
            if (StringUtils.isBlank(process)) {
                throw new IllegalArgumentException("Process must not be blank");
            }

            this.process = process;
            this.xData = new ArrayList<>();
            this.yData = new ArrayList<>();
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
    }
}
