/*
 * Builds step-shaped chart series that show which process had the most window-change events in
 * each fixed time slot between from and to. populate keeps only CurrentWindowChangedEvent
 * instances and hands them to calculateSeries. That method cuts the range into slots of
 * aggregation length, picks the winning process per slot and appends a start/end point pair to
 * that process's accumulator. Adjacent slots won by the same process are merged. The accumulators
 * then become WindowSeries coloured by the shared WindowChartColorService, so the same process
 * keeps its colour across populate calls that share one service.
 */
package com.github.sytero.aott.desktop.client.core.report.window;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;
import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class WindowChartData {

    private final long from;

    private final long to;

    private final long aggregation;

    private final List<WindowSeries> windowSeriesList;

    private final WindowChartColorService windowChartColorService;

    public WindowChartData(long from, long to, long aggregation, WindowChartColorService windowChartColorService) {
        this.from = from;
        this.to = to;
        this.aggregation = aggregation;
        this.windowSeriesList = new ArrayList<>();
        this.windowChartColorService = windowChartColorService;
    }

    public void populate(List<AbstractUserEvent> userEvents) {
        List<CurrentWindowChangedEvent> currentWindowsTitleChangedEvents = userEvents.stream()
                .filter(CurrentWindowChangedEvent.class::isInstance)
                .map(CurrentWindowChangedEvent.class::cast)
                .collect(Collectors.toList());

        List<WindowSeries> windowSeries = calculateSeries(currentWindowsTitleChangedEvents);

        // The new list is built before the old one is cleared, so if calculateSeries throws, the
        // previous series stay in place.
        windowSeriesList.clear();
        windowSeriesList.addAll(windowSeries);
    }

    /**
     * Returns the live internal list, which the next populate call clears and refills in place.
     */
    public List<WindowSeries> getWindowSeriesList() {
        return windowSeriesList;
    }

    private List<WindowSeries> calculateSeries(List<CurrentWindowChangedEvent> events) {
        List<CurrentWindowChangedEvent> sortedRelevantEvents = events.stream()
                .filter(e -> e.getTimestamp() >= from)
                .filter(e -> e.getTimestamp() <= to)
                .sorted(Comparator.comparingLong(AbstractEvent::getTimestamp))
                .collect(Collectors.toList());

        Map<String, WindowsSeriesInternal> applicationSeriesMap = new HashMap<>();

        long duration = to - from;

        // The slot count is floored and is at least 1. With from 0, to 1000 and aggregation 300,
        // there are 3 slots covering 0 to 900, and events after 900 are dropped. An aggregation of
        // 0 throws ArithmeticException, and a count beyond int range makes toIntExact throw.
        int dataLength = Math.max(1, Math.toIntExact(duration / aggregation));
        for (int i = 0; i < dataLength; i++) {
            long currentTimestamp = from + (i * aggregation);

            // Slots are open at the start and closed at the end, (t, t + aggregation]. So an event
            // exactly at from passes the filter above but falls in no slot.
            Map<String, Long> processMapForPeriod = sortedRelevantEvents.stream()
                    .filter(e -> e.getTimestamp() > currentTimestamp)
                    .filter(e -> e.getTimestamp() <= currentTimestamp + aggregation)
                    .collect(Collectors.groupingBy(CurrentWindowChangedEvent::getProcess, Collectors.counting()));

            // The process with the most events wins the slot. Ties are settled by the HashMap's
            // iteration order, which is unspecified. A slot with no events adds points to no
            // series.
            Optional<String> optionalProcess = processMapForPeriod.entrySet().stream()
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey);

            if (optionalProcess.isPresent()) {
                String process = optionalProcess.get();
                String convertedProcess = convertProcess(process);
                WindowsSeriesInternal windowsSeriesInternal = applicationSeriesMap.computeIfAbsent(convertedProcess, WindowsSeriesInternal::new);
                List<Double> xData = windowsSeriesInternal.getXData();
                List<Double> yData = windowsSeriesInternal.getYData();

                // A section is stored as two points: the start at height 1 and the end at height
                // 0.
                boolean newSection = xData.isEmpty();
                if (newSection) {
                    xData.add((double) currentTimestamp);
                    yData.add(1d);
                    xData.add((double) (currentTimestamp + aggregation));
                    yData.add(0d);
                } else {
                    int lastIdx = xData.size() - 1;

                    double lastX = xData.get(lastIdx);

                    // If this process also won the previous slot, its last x equals this slot's
                    // start, so only the end point moves. With aggregation 300 and wins at 0 and
                    // 300, x is [0, 600] and y is [1, 0]. Wins at 0 and 600 give x [0, 300, 600,
                    // 900] and y [1, 0, 1, 0].
                    boolean extendsLastEntry = lastX == currentTimestamp;
                    if (extendsLastEntry) {
                        // lastIdx is an int, so this removes by index. yData is left alone, which
                        // keeps both lists the same length.
                        xData.remove(lastIdx);
                        xData.add((double) (currentTimestamp + aggregation));
                    } else {
                        xData.add((double) currentTimestamp);
                        yData.add(1d);
                        xData.add((double) (currentTimestamp + aggregation));
                        yData.add(0d);
                    }
                }
            }
        }

        // Series order follows the HashMap, and colours are requested here. So, for a new service,
        // that order decides which process gets which palette colour.
        return applicationSeriesMap.values().stream()
                .map(e -> new WindowSeries(
                        e.getProcess(),
                        e.getXData().stream().mapToDouble(Double::doubleValue).toArray(),
                        e.getYData().stream().mapToDouble(Double::doubleValue).toArray(),
                        windowChartColorService.getColor(e.getProcess()))).collect(Collectors.toList());
    }

    /**
     * Keeps the text after the last backslash: "C:\Tools\app.exe" gives "app.exe", and a name with
     * no backslash is kept whole. Paths ending in the same name share one series, and a name
     * ending in a backslash becomes blank, which makes the accumulator constructor throw.
     */
    private String convertProcess(String title) {
        return title.substring(title.lastIndexOf('\\') + 1);
    }

    /**
     * Mutable accumulator for one process. Its getters expose the lists themselves, and
     * calculateSeries appends to and removes from them directly.
     */
    private static class WindowsSeriesInternal {

        private final String process;
        private final List<Double> xData;
        private final List<Double> yData;

        public WindowsSeriesInternal(String process) {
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

        public List<Double> getXData() {
            return xData;
        }

        public List<Double> getYData() {
            return yData;
        }
    }

}
