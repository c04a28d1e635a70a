package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.service;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardBuckets;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeNode;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessConverterUtils;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Turns the user events of the filter's range into the process tree table's rows: one node per
 * process (converted name), its window titles as children.
 */
public class ProcessTreeDataAggregator {

    /**
     * Each window change in [from, to) counts until the next one, at most 5000 ms and never past
     * the range's end. Percentages are of the range's whole counted time. Interruptions count how
     * often the user came back to a process from another process (to a title from another
     * window); the first visit is no interruption. Processes and titles come most used first.
     * The categoryService is not needed for the rows: the model asks it for the category cells.
     */
    public List<ProcessTreeNode> createProcessTreeNodes(ProcessTreeNode root, List<AbstractUserEvent> userEvents, DashboardFilter dashboardFilter, CategoryService categoryService) {
        List<CurrentWindowChangedEvent> events = DashboardBuckets.getWindowChanges(dashboardFilter.getFrom(), dashboardFilter.getTo(), userEvents);

        Map<String, Usage> usagePerProcess = new LinkedHashMap<>();
        Map<String, Map<String, Usage>> usagePerTitlePerProcess = new LinkedHashMap<>();
        long totalTime = 0;
        String previousProcess = null;
        String previousTitle = null;

        for (int i = 0; i < events.size(); i++) {
            CurrentWindowChangedEvent event = events.get(i);
            String process = ProcessConverterUtils.convert(event.getProcess());
            String title = event.getTitle();

            long timeUntilNextEvent = i < events.size() - 1 ? events.get(i + 1).getTimestamp() - event.getTimestamp() : DashboardBuckets.MAX_TIME_TO_COUNT;
            long addTime = Math.min(DashboardBuckets.MAX_TIME_TO_COUNT, Math.min(timeUntilNextEvent, dashboardFilter.getTo() - event.getTimestamp()));
            totalTime += addTime;

            boolean sameProcess = process.equals(previousProcess);
            usagePerProcess.computeIfAbsent(process, p -> new Usage()).add(addTime, sameProcess);
            usagePerTitlePerProcess.computeIfAbsent(process, p -> new LinkedHashMap<>())
                    .computeIfAbsent(title, t -> new Usage()).add(addTime, sameProcess && Objects.equals(title, previousTitle));

            previousProcess = process;
            previousTitle = title;
        }

        long rangeTime = totalTime;
        return usagePerProcess.entrySet().stream()
                .sorted(Comparator.comparingLong((Map.Entry<String, Usage> e) -> e.getValue().time).reversed())
                .map(processEntry -> {
                    ProcessTreeNode processNode = processEntry.getValue().toNode(root, processEntry.getKey(), null, rangeTime);
                    usagePerTitlePerProcess.get(processEntry.getKey()).entrySet().stream()
                            .sorted(Comparator.comparingLong((Map.Entry<String, Usage> e) -> e.getValue().time).reversed())
                            .forEachOrdered(titleEntry -> processNode.getChildren().add(titleEntry.getValue().toNode(processNode, processEntry.getKey(), titleEntry.getKey(), rangeTime)));
                    return processNode;
                })
                .collect(Collectors.toList());
    }

    /**
     * The time and visits of a process or title so far.
     */
    private static class Usage {

        private long time;

        private int visits;

        private void add(long addTime, boolean sameWindowAsBefore) {
            time += addTime;
            if (!sameWindowAsBefore) {
                visits++;
            }
        }

        private ProcessTreeNode toNode(ProcessTreeNode parent, String process, String title, long rangeTime) {
            double percentage = rangeTime == 0 ? 0 : time * 100.0 / rangeTime;
            return new ProcessTreeNode(parent, process, title, time, percentage, visits - 1);
        }
    }
}
