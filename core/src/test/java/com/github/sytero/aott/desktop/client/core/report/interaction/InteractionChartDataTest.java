/*
 * Checks that InteractionChartData sums interaction counts into one-minute buckets across a
 * 320-minute range, leaving out other event kinds and events outside the range.
 */
package com.github.sytero.aott.desktop.client.core.report.interaction;

import com.github.sytero.aott.desktop.client.core.report.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.source.interaction.event.InteractionEvent;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InteractionChartDataTest {

    @Test
    void sumsInteractionCountsPerBucketOfTheRange() {
        // From minute 1 to minute 321: 320 buckets of 60 000 ms.
        XYChartFromToAggregation range = new XYChartFromToAggregation(60_000, 60_000 + 320 * 60_000);
        InteractionChartData data = new InteractionChartData(range);

        data.populate(List.of(
                new InteractionEvent(1, 59_999),
                new InteractionEvent(3, 60_000),
                new InteractionEvent(2, 119_999),
                new CurrentWindowChangedEvent("notepad.exe", "a.txt", 60_001),
                new InteractionEvent(4, 120_000),
                new InteractionEvent(1, range.getTo())));

        assertEquals(320, data.getXData().size());
        // Each x value is the start time of its bucket, so bucket 1 starts at 120 000.
        assertEquals(new Date(120_000), data.getXData().get(1));
        // Bucket 0 is [60 000, 120 000): 3 + 2 = 5; the event at 59 999 lies before the range and
        // the 4 at 120 000 opens bucket 1.
        assertEquals(List.of(5L, 4L, 0L), data.getYData().subList(0, 3));
        // 9 is 5 + 4, so the window event and the count at range.getTo(), the exclusive end, add
        // nothing.
        assertEquals(9L, data.getYData().stream().mapToLong(Long::longValue).sum());
    }
}
