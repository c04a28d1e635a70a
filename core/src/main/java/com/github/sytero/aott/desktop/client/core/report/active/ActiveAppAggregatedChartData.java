/*
 * Builds a stacked percentage chart of which process held the foreground window in each of twelve
 * time blocks. populate keeps the window-change events in [from, to) and credits each event's
 * process with the time until the next event, clipped to its block. It then turns each block's
 * millisecond totals into percentages of the aggregation length and lets Offline take what is left
 * up to 100. Series that are zero everywhere are dropped, except Windows and Offline, which are
 * always kept and placed last. Each block is checked to sum to 100, and the result is appended to
 * the list that getCategorySeriesList and getDatePattern read.
 */
package com.github.sytero.aott.desktop.client.core.report.active;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardBuckets;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.util.DatePatternUtils;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessConverterUtils;
import com.github.sytero.aott.desktop.client.core.report.window.WindowChartColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public class ActiveAppAggregatedChartData {

    /**
     * Block indexes come from the aggregation length, so every kept event must map into 0..11 for
     * the block-map lookup to find a map; this holds when twelve aggregations span from to to.
     */
    public static final int NUMBER_OF_CATEGORIES = 12;

    private final CategoryChartFromToAggregation categoryChartFromToAggregation;
    private final WindowChartColorService chartColorService;
    /**
     * Filled only by populate, which appends without clearing, so a second populate adds a second
     * full set of series.
     */
    private final List<ActiveAppAggregatedSeries> activeAppAggregatedSeriesList;

    public ActiveAppAggregatedChartData(CategoryChartFromToAggregation categoryChartFromToAggregation,
                                        WindowChartColorService chartColorService) {
        this.categoryChartFromToAggregation = categoryChartFromToAggregation;
        this.chartColorService = chartColorService;
        this.activeAppAggregatedSeriesList = new ArrayList<>();
    }

    /**
     * Events are used in list order without sorting, so the gap to the next event is only
     * meaningful when timestamps ascend.
     */
    public void populate(List<AbstractUserEvent> userEvents) {
        List<CurrentWindowChangedEvent> currentWindowsChangedEvents = userEvents.stream()
                .filter(e -> e.getTimestamp() >= categoryChartFromToAggregation.getFrom())
                .filter(e -> e.getTimestamp() < categoryChartFromToAggregation.getTo())
                .filter(CurrentWindowChangedEvent.class::isInstance)
                .map(CurrentWindowChangedEvent.class::cast)
                .collect(Collectors.toList());

        //key: block index, value: milliseconds per process
        Map<Integer, Map<String, Long>> timesPerCategory = new HashMap<>();
        // One empty map per block is created up front, so lookups for blocks 0..11 never return
        // null, even for blocks without events.
        IntStream.range(0, NUMBER_OF_CATEGORIES)
                .forEach(i -> timesPerCategory.put(i, new HashMap<>()));

        // Each event is credited with the time until the next event, clipped to its own block and
        // to MAX_TIME_TO_COUNT. Time past the block end is not carried into the next block.
        for (int i = 0; i < currentWindowsChangedEvents.size(); i++) {
            CurrentWindowChangedEvent currentWindowChangedEvent = currentWindowsChangedEvents.get(i);
            // Stays null for the last event, which then gets MAX_TIME_TO_COUNT as its gap.
            CurrentWindowChangedEvent nextWindowChangedEvent = null;
            if (i < currentWindowsChangedEvents.size() - 1) {
                nextWindowChangedEvent = currentWindowsChangedEvents.get(i + 1);
            }
            long timestamp = currentWindowChangedEvent.getTimestamp();
            // For example, from 0, aggregation 300000 and timestamp 650000 give idx 2; toIntExact
            // throws ArithmeticException if the quotient does not fit an int.
            int idx = Math.toIntExact((timestamp - categoryChartFromToAggregation.getFrom()) / categoryChartFromToAggregation.getAggregation());
            // Converted here so the map keys match the series names built below from the same
            // conversion.
            String process = ProcessConverterUtils.convert(currentWindowChangedEvent.getProcess());
            Map<String, Long> timePerProcess = timesPerCategory.get(idx);

            long timeUntilNextEvent = nextWindowChangedEvent != null ? nextWindowChangedEvent.getTimestamp() - timestamp : DashboardBuckets.MAX_TIME_TO_COUNT;
            // Continuing the example, block 2 ends at 900000, so 250000 ms remain in it.
            long timeUntilNextBlock = (categoryChartFromToAggregation.getFrom() + (idx + 1) * categoryChartFromToAggregation.getAggregation()) - timestamp;
            // The smallest limit wins: a next event at 700000 gives a gap of 50000, less than the
            // 250000 left in the block, so 50000 is added unless MAX_TIME_TO_COUNT is smaller.
            long addTime = Math.min(DashboardBuckets.MAX_TIME_TO_COUNT, Math.min(timeUntilNextEvent, timeUntilNextBlock));
            // Several events of the same process in one block add up under one key.
            timePerProcess.compute(process, (p, ov) -> ov == null ? addTime : ov + addTime);
        }

        // One start date per block, spaced (to - from) / 12 apart; from 0 and to 3600000 give 0,
        // 300000, ..., 3300000. Every series shares this same list.
        List<Date> xData = LongStream.range(0, NUMBER_OF_CATEGORIES)
                .map(i -> categoryChartFromToAggregation.getFrom() + ((categoryChartFromToAggregation.getTo() - categoryChartFromToAggregation.getFrom()) / NUMBER_OF_CATEGORIES) * i)
                .mapToObj(Date::new)
                .collect(Collectors.toList());

        List<ActiveAppAggregatedSeries> seriesList = new ArrayList<>();

        // One series per distinct converted process, in order of first appearance; Windows and
        // Offline are excluded here and added afterwards so they are always last. Each series gets
        // its own mutable list of twelve zeros.
        currentWindowsChangedEvents.stream()
                .map(CurrentWindowChangedEvent::getProcess)
                .map(ProcessConverterUtils::convert)
                .filter(p -> !p.equals("Windows"))
                .filter(p -> !p.equals("Offline"))
                .distinct()
                .map(p -> new ActiveAppAggregatedSeries(p, xData, new ArrayList<>(Collections.nCopies(NUMBER_OF_CATEGORIES, 0L)), chartColorService.getColor(p)))
                .forEach(seriesList::add);

        seriesList.add(new ActiveAppAggregatedSeries("Windows", xData, new ArrayList<>(Collections.nCopies(NUMBER_OF_CATEGORIES, 0L)), chartColorService.getColor("Windows")));
        seriesList.add(new ActiveAppAggregatedSeries("Offline", xData, new ArrayList<>(Collections.nCopies(NUMBER_OF_CATEGORIES, 0L)), chartColorService.getColor("Offline")));

        for (int i = 0; i < NUMBER_OF_CATEGORIES; i++) {
            // Effectively final copy, needed because the lambdas below capture the block index.
            int categoryIndex = i;
            Map<String, Long> category = timesPerCategory.get(categoryIndex);

            for (ActiveAppAggregatedSeries series : seriesList) {
                String process = series.getProcess();
                Long processTime = category.get(process);

                boolean noProcessTime = processTime == null;
                // A process with no time in this block keeps its zero.
                if (noProcessTime) {
                    continue;
                }

                // The cast truncates, so 50000 of 300000 becomes 16.67 and then 16; the lost
                // fractions end up in Offline.
                long processPercentage = (long) (((double) processTime / categoryChartFromToAggregation.getAggregation()) * 100);
                series.getYData().set(categoryIndex, processPercentage);
            }

            long totalProcessTime = seriesList.stream()
                    .filter(e -> !e.getProcess().equals("Offline"))
                    .map(ActiveAppAggregatedSeries::getYData)
                    .mapToLong(e -> e.get(categoryIndex))
                    .sum();

            // whatever is not covered by any process is counted as offline
            long offlinePercentage = 100 - totalProcessTime;

            // Offline is always present here, because it is added before this loop and nothing
            // removes it.
            ActiveAppAggregatedSeries offlineSeries = seriesList.stream()
                    .filter(e -> e.getProcess().equals("Offline"))
                    .findFirst()
                    .orElseThrow();

            // Offline receives 100 minus the total of the other series, which also covers any time
            // a process converted to Offline got in the loop above. Its earlier value is overwritten.
            offlineSeries.getYData().set(categoryIndex, offlinePercentage);
        }

        // Drops processes that are zero in every block, for example ones whose only time was
        // truncated to 0; Windows and Offline stay even when empty.
        seriesList = seriesList.stream()
                .filter(s -> s.getProcess().equals("Offline")
                        || s.getProcess().equals("Windows")
                        || s.getYData().stream().anyMatch(percentage -> percentage != 0))
                .collect(Collectors.toList());

        // Throws if any block fails the 100 percent checks, and in that case nothing is appended.
        validateSeriesList(seriesList);

        activeAppAggregatedSeriesList.addAll(seriesList);
    }

    public List<ActiveAppAggregatedSeries> getCategorySeriesList() {
        return activeAppAggregatedSeriesList;
    }

    /**
     * Uses the first series' dates, which all series share; the default pattern is returned only
     * while nothing has been populated.
     */
    public String getDatePattern() {
        if (activeAppAggregatedSeriesList.isEmpty()) {
            return DatePatternUtils.getDefaultDateTime();
        }
        ActiveAppAggregatedSeries activeAppAggregatedSeries = activeAppAggregatedSeriesList.get(0);
        List<Date> xData = activeAppAggregatedSeries.getXData();
        return DatePatternUtils.getPattern(xData);
    }

    /**
     * For each block, the values of all series must sum to exactly 100 and each must lie in
     * 0..100, otherwise IllegalStateException. Because Offline is set to 100 minus the rest, the
     * sum check normally passes, and a negative Offline is caught by the minimum check.
     */
    private void validateSeriesList(List<ActiveAppAggregatedSeries> seriesList) {
        IntStream.range(0, NUMBER_OF_CATEGORIES)
                .forEach(i -> {
                    LongSummaryStatistics summaryStatistics = seriesList.stream()
                            .map(ActiveAppAggregatedSeries::getYData)
                            .map(s -> s.get(i))
                            .mapToLong(Long::valueOf)
                            .summaryStatistics();

                    boolean sumIsNot100 = summaryStatistics.getSum() != 100;
                    if (sumIsNot100) {
                        throw new IllegalStateException("Failed to calculate aggregated series");
                    }
                    boolean minIsSmallerThanZero = summaryStatistics.getMin() < 0;
                    if (minIsSmallerThanZero) {
                        throw new IllegalStateException("Failed to calculate aggregated series");
                    }
                    boolean maxIsGreaterThan100 = summaryStatistics.getMax() > 100;
                    if (maxIsGreaterThan100) {
                        throw new IllegalStateException("Failed to calculate aggregated series");
                    }
                });
    }

}
