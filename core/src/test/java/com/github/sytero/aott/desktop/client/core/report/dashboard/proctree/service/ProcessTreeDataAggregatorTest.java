/*
 * Runs ProcessTreeDataAggregator over a day of window-change events and checks the process nodes
 * it returns: total time, share of the whole range's time and number of comebacks, each with one
 * child node per title carrying the same figures. Gaps between changes are capped at 5 s, the last
 * window in range is cut at the range end, and events outside the range add nothing.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.service;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeNode;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ProcessTreeDataAggregatorTest {

    private static final long DAY = 86_400_000;

    @Test
    void countsTimeShareAndComebacksPerProcessWithItsTitlesBelow() {
        long from = LocalDateTime.of(2026, 3, 10, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long t = from + 3_600_000;
        List<AbstractUserEvent> events = List.of(
                // before the range
                new CurrentWindowChangedEvent("firefox", "News", from - 1000),
                // 3 s until the next window
                new CurrentWindowChangedEvent("C:\\Tools\\editor.exe", "a.txt", t),
                // 60 s until the next: capped at 5 s
                new CurrentWindowChangedEvent("firefox", "News", t + 3000),
                new CurrentWindowChangedEvent("/usr/bin/editor", "b.txt", t + 63_000),
                new CurrentWindowChangedEvent("editor", "a.txt", t + 65_000),
                new CurrentWindowChangedEvent("firefox", "News", t + 69_000),
                // 2 s before the range ends: 2 s
                new CurrentWindowChangedEvent("editor", "a.txt", from + DAY - 2000),
                // after the range
                new CurrentWindowChangedEvent("firefox", "News", from + DAY));
        // Placeholder root with no names and zero figures, used only as the parent of the returned
        // nodes.
        ProcessTreeNode root = new ProcessTreeNode(null, null, null, 0, 0, 0);

        // The filter is built from t, any time in the day gives the same range.
        List<ProcessTreeNode> nodes = new ProcessTreeDataAggregator().createProcessTreeNodes(root, events, DashboardFilter.day(t), new CategoryService());

        // editor: a.txt 3 + 4 + 2 s, b.txt 2 s; firefox: News 5 + 5 s; 21 s in all
        assertEquals(List.of("editor", "firefox"), nodes.stream().map(ProcessTreeNode::getName).collect(Collectors.toList()));
        ProcessTreeNode editor = nodes.get(0);
        ProcessTreeNode firefox = nodes.get(1);
        assertSame(root, editor.getParent());
        assertEquals(11_000, editor.getTotalTime());
        // firefox's 10 s is 5 + 5 s, so the window opened 1 s before the range adds none of the 4
        // s its 5 s cap would reach into the day.
        assertEquals(10_000, firefox.getTotalTime());
        // The share divides by the 21 s of all processes in the range.
        assertEquals(100.0 * 11 / 21, editor.getPercentage(), 1e-9);
        // editor is left twice and come back to; a.txt as well, via b.txt and News
        assertEquals(2, editor.getInterruptions());
        // firefox is left for editor at t + 63 s and returned to at t + 69 s: one comeback.
        assertEquals(1, firefox.getInterruptions());

        assertEquals(List.of("a.txt", "b.txt"), editor.getChildren().stream().map(ProcessTreeNode::getName).collect(Collectors.toList()));
        ProcessTreeNode aTxt = editor.getChildren().get(0);
        assertSame(editor, aTxt.getParent());
        assertEquals("editor", aTxt.getProcess());
        assertEquals(9000, aTxt.getTotalTime());
        // A title's share is also out of all 21 s, not out of editor's 11 s.
        assertEquals(100.0 * 9 / 21, aTxt.getPercentage(), 1e-9);
        // a.txt is left at t + 3 s and back at t + 65 s, then left at t + 69 s and back 2 s before
        // the range ends: two comebacks.
        assertEquals(2, aTxt.getInterruptions());
        // b.txt is seen once, so it has no comeback.
        assertEquals(0, editor.getChildren().get(1).getInterruptions());
        assertEquals(1, firefox.getChildren().get(0).getInterruptions());
    }
}
