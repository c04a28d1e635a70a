/*
 * Checks the category donut against a small events log. The test writes five window changes dated
 * today, builds CategoryDonutPanelService with a no-op DashboardEventPublisher, one category rule
 * (slack to Communication) and a UserEventsStorage whose settings provider, given as a lambda,
 * returns the temp folder. It then creates the panel, runs update, waits for the EDT, reads the
 * private chart field and compares the pie series' names and values.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.catdonut;

import com.github.sytero.aott.desktop.client.core.common.json.SerializerUtils;
import com.github.sytero.aott.desktop.client.core.common.util.Assets;
import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;
import com.github.sytero.aott.desktop.client.core.storage.UserEventsStorage;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieSeries;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CategoryDonutPanelServiceTest {

    @TempDir
    Path logsDirectory;

    @Test
    void sumsTimePerCategoryLeavingOutWindowsAndInactive() throws Exception {
        // Offsets from the start of the current day keep the events inside the default Daily
        // range.
        long today = DashboardFilter.currentDay().getFrom();
        String event = CurrentWindowChangedEvent.class.getName() + "|{\"process\":\"%s\",\"title\":\"t\",\"timestamp\":%d}";
        // "\\\\" in this Java string puts "\\" in the file, which the JSON parser reads back as
        // one backslash in the Windows path.
        Files.write(logsDirectory.resolve("user.events.log"), List.of(
                String.format(event, "C:\\\\Tools\\\\editor.exe", today + 1000),
                String.format(event, "slack", today + 4000),
                String.format(event, "C:\\\\Windows\\\\explorer.exe", today + 6000),
                String.format(event, "Inactive", today + 9000),
                String.format(event, "editor", today + 20000)));
        // Both callbacks do nothing; ControlsPanelService only needs an instance to be given.
        DashboardEventPublisher dashboardEventPublisher = new DashboardEventPublisher() {
            @Override
            public void updateDashboard() {
            }

            @Override
            public void updateDerivedComponents() {
            }
        };
        CategoryService categoryService = new CategoryService();
        // Only slack gets a category, so both editor entries, with and without the path, fall
        // under Uncategorized.
        categoryService.setCategory("slack", "Communication");
        CategoryDonutPanelService categoryDonutPanelService = new CategoryDonutPanelService(
                new ControlsPanelService(new ImageUtils(new Assets()), dashboardEventPublisher),
                categoryService,
                new CategoryColorService(categoryService),
                new UserEventsStorage(() -> logsDirectory, new SerializerUtils()));

        // The panel and its chart must exist before update can fill them.
        categoryDonutPanelService.createCategoryDonutPanel();
        categoryDonutPanelService.update();
        // An empty task queued after update; once it has run, the chart changes update queued on
        // the EDT have been applied.
        SwingUtilities.invokeAndWait(() -> {
        });

        // The chart is private and has no getter, so reflection reads it.
        Field chartField = CategoryDonutPanelService.class.getDeclaredField("chart");
        chartField.setAccessible(true);
        Map<String, Number> donut = ((PieChart) chartField.get(categoryDonutPanelService)).getSeriesMap().values().stream()
                .collect(Collectors.toMap(PieSeries::getName, PieSeries::getValue));
        // editor 3 s + 5 s (the last window), slack 2 s; explorer (Windows) and Inactive are left out
        assertEquals(Map.of("Uncategorized", 8000L, "Communication", 2000L), donut);
    }
}
