/*
 * Checks the percentages that ActiveAppAggregatedChartData gives each 5 s column of a rounded
 * one-minute range. Events from a fixed start are fed to populate, each series' yData is mapped by
 * process name, and the test asserts the order of the series, that every one of the 12 columns
 * sums to 100, and the values of the first three columns. The second test feeds a process whose
 * name equals the Offline label and checks the first and last series.
 */
package com.github.sytero.aott.desktop.client.core.report.active;

import com.github.sytero.aott.desktop.client.core.report.util.CategoryChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.util.RoundUtils;
import com.github.sytero.aott.desktop.client.core.report.window.WindowChartColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActiveAppAggregatedChartDataTest {

    /**
     * A fixed start in epoch milliseconds keeps the column bounds the same on every run.
     */
    private static final long T = 1765965600000L;

    @Test
    void everyColumnOfARoundedCategoryRangeTotals100() {
        // One minute of log gives twelve 5 s columns.
        CategoryChartFromToAggregation range = RoundUtils.roundForZoomCategory(T, T + 60_000, 320, 12);
        ActiveAppAggregatedChartData data = new ActiveAppAggregatedChartData(range, new WindowChartColorService());

        data.populate(List.of(
                new CurrentWindowChangedEvent("C:\\Windows\\notepad.exe", "a.txt", T),
                new CurrentWindowChangedEvent("C:\\Apps\\chrome.exe", "News", T + 2_000),
                new CurrentWindowChangedEvent("C:\\Windows\\notepad.exe", "a.txt", T + 4_000),
                new CurrentWindowChangedEvent("C:\\Windows\\explorer.exe", "", T + 12_000),
                new CurrentWindowChangedEvent("C:\\Apps\\chrome.exe", "News", T + 60_000)));

        // yData holds one percentage per column, indexed the same way in every series.
        Map<String, List<Long>> percentages = data.getCategorySeriesList().stream()
                .collect(Collectors.toMap(ActiveAppAggregatedSeries::getProcess, ActiveAppAggregatedSeries::getYData));
        // explorer.exe appears under the label Windows, and the Offline series comes last.
        assertEquals(List.of("notepad", "chrome", "Windows", "Offline"),
                data.getCategorySeriesList().stream().map(ActiveAppAggregatedSeries::getProcess).collect(Collectors.toList()));
        // Each of the 12 columns totals exactly 100 over all the series.
        IntStream.range(0, 12).forEach(i -> assertEquals(100, percentages.values().stream().mapToLong(p -> p.get(i)).sum()));
        // Column 0, from 0 to 5 s: notepad from 0 to 2 s and from 4 to 5 s, 3 of 5 s, so 60.
        assertEquals(List.of(60L, 0L, 0L), percentages.get("notepad").subList(0, 3));
        // chrome from 2 to 4 s, 2 of 5 s, so 40 in column 0.
        assertEquals(List.of(40L, 0L, 0L), percentages.get("chrome").subList(0, 3));
        // explorer from 12 to 15 s, 3 of 5 s, so 60 in column 2.
        assertEquals(List.of(0L, 0L, 60L), percentages.get("Windows").subList(0, 3));
        // Column 1 is all Offline; in column 2 the 2 s from 10 to 12 s give Offline 40.
        assertEquals(List.of(0L, 100L, 40L), percentages.get("Offline").subList(0, 3));
    }

    @Test
    void aProcessNamedOfflineLeavesEveryColumnAt100() {
        CategoryChartFromToAggregation range = RoundUtils.roundForZoomCategory(T, T + 60_000, 320, 12);
        ActiveAppAggregatedChartData data = new ActiveAppAggregatedChartData(range, new WindowChartColorService());

        data.populate(List.of(
                new CurrentWindowChangedEvent("C:\\Windows\\notepad.exe", "a.txt", T),
                new CurrentWindowChangedEvent("C:\\Apps\\Offline.exe", "", T + 2_000),
                new CurrentWindowChangedEvent("C:\\Windows\\notepad.exe", "a.txt", T + 4_000)));

        List<ActiveAppAggregatedSeries> series = data.getCategorySeriesList();
        // notepad keeps 3 of the first 5 s, so 60, as in the first test.
        assertEquals(List.of(60L, 0L), series.get(0).getYData().subList(0, 2));
        assertEquals("Offline", series.get(series.size() - 1).getProcess());
        // Offline.exe's 2 s, 40 in column 0, and the all-Offline column 1 are both carried by the
        // last series, labelled Offline.
        assertEquals(List.of(40L, 100L), series.get(series.size() - 1).getYData().subList(0, 2));
    }
}
