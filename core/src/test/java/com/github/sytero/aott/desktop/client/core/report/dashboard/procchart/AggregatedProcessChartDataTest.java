/*
 * Feeds window-change events into AggregatedProcessChartData for one day and checks the hourly
 * series it builds: each window counts until the next change, at most 5 s, and never past the end
 * of its hour. Different path forms of one program, such as editor.exe under a Windows path and
 * /usr/bin/editor, end up in one series named editor.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AggregatedProcessChartDataTest {

	private static final long HOUR = 3_600_000;

	@Test
	void eachWindowCountsUntilTheNextAtMostFiveSecondsAndNeverPastItsHour() {
		long day = LocalDateTime.of(2026, 3, 10, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<AbstractUserEvent> events = List.of(
				new CurrentWindowChangedEvent("C:\\Tools\\editor.exe", "a.txt", day + 2 * HOUR),
				// 3 s until the next window
				new CurrentWindowChangedEvent("/usr/bin/editor", "b.txt", day + 2 * HOUR + 3000),
				// 60 s until the next: capped at 5 s
				new CurrentWindowChangedEvent("C:\\Windows\\explorer.exe", "Desktop", day + 2 * HOUR + 63_000),
				// 2 s before the hour ends, 8 s until the next: 2 s in hour 2, nothing carried into hour 3
				new CurrentWindowChangedEvent("firefox", "News", day + 3 * HOUR - 2000),
				// the last window counts 5 s
				new CurrentWindowChangedEvent("editor.exe", "c.txt", day + 3 * HOUR + 6000),
				// outside the day
				new CurrentWindowChangedEvent("firefox", "News", day + 24 * HOUR));

		// The filter is built from a time inside the day; the last event, at day + 24 h, sits at
		// the filter's exclusive end and adds nothing.
		AggregatedProcessChartData data = new AggregatedProcessChartData(DashboardFilter.day(day + HOUR), new ProcessColorService());
		data.populate(events);

		Map<String, List<Long>> yData = data.getCategorySeriesList().stream()
				.collect(Collectors.toMap(AggregatedProcessSeries::getProcess, AggregatedProcessSeries::getYData));
		assertEquals(List.of("editor", "Windows", "firefox"), data.getCategorySeriesList().stream().map(AggregatedProcessSeries::getProcess).collect(Collectors.toList()));
		// One slot per hour of the day, 24 in all.
		assertEquals(24, yData.get("editor").size());
		// Hour 2 for editor: 3 s on a.txt plus 5 s on b.txt, whose 60 s gap is capped, gives 8000
		// ms.
		assertEquals(8000L, yData.get("editor").get(2));
		// Hour 3 for editor holds only c.txt, the last event, counted 5 s.
		assertEquals(5000L, yData.get("editor").get(3));
		assertEquals(5000L, yData.get("Windows").get(2));
		// firefox starts 2 s before hour 3, so hour 2 gets 2000 ms.
		assertEquals(2000L, yData.get("firefox").get(2));
		// The other 6 s of firefox's 8 s gap fall in hour 3, yet hour 3 shows 0, so the remainder
		// is dropped rather than carried over.
		assertEquals(0L, yData.get("firefox").get(3));
		// Tooltips are indexed by hour like the y data, and give the process name with its time
		// for that hour in words.
		assertEquals("editor (8 seconds)", data.getCategorySeriesList().get(0).getToolTips()[2]);
	}
}
