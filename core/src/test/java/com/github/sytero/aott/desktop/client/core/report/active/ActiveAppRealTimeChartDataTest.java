/*
 * Checks where the Offline series of ActiveAppRealTimeChartData is on and off in a range of 320
 * one-second slots when only one event lies inside it: the series must be the last one, with X and
 * Y lists traced point by point.
 */
package com.github.sytero.aott.desktop.client.core.report.active;

import com.github.sytero.aott.desktop.client.core.report.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.window.WindowChartColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActiveAppRealTimeChartDataTest {

    /**
     * A fixed start in epoch milliseconds keeps the slot bounds the same on every run.
     */
    private static final long T = 1765965600000L;

    @Test
    void theSlotsBeforeTheFirstEventAreOffline() {
        // 320 one-second slots, notepad in front during the sixth.
        ActiveAppRealTimeChartData data = new ActiveAppRealTimeChartData(new XYChartFromToAggregation(T, T + 320_000), new WindowChartColorService());
        // With no earlier event, the five slots before notepad have no foreground window.
        data.populate(List.of(new CurrentWindowChangedEvent("C:\\Windows\\notepad.exe", "a.txt", T + 5_000)));

        List<ActiveAppRealTimeSeries> series = data.getActiveAppRealTimeSeriesList();
        ActiveAppRealTimeSeries offline = series.get(series.size() - 1);
        assertEquals("Offline", offline.getProcess());
        // The seeded (from, 0), a run up to notepad's slot, then one from the slot after it.
        assertEquals(List.of(T, T, T + 5_000, T + 6_000, T + 320_000), offline.getXData().stream().map(Date::getTime).collect(Collectors.toList()));
        // 1 where Offline is on and 0 where it is off, matched to the X list above.
        assertEquals(List.of(0L, 1L, 0L, 1L, 0L), offline.getYData());
    }
}
