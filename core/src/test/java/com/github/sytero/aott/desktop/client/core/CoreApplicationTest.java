/*
 * Starts the whole application against a temporary home and checks that the dashboard shows what
 * the events log holds. The test writes three window changes dated today, points user.home at the
 * temp folder, starts CoreApplication and polls the visible "Desktop Client" frames until a tree
 * table with two rows appears, then expects firefox in its first row. Cleanup closes the event
 * publisher, disposes every frame and restores user.home; the final assertion checks that the
 * context is no longer active afterwards.
 */
package com.github.sytero.aott.desktop.client.core;

import com.github.sytero.aott.desktop.client.core.common.event.ApplicationEventPublisher;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class CoreApplicationTest {

    /**
     * JUnit creates and deletes this folder for each test; it becomes user.home during the start.
     */
    @TempDir
    Path home;

    @Test
    void startsWithEveryBeanWiredAndFillsTheDashboardFromTheEventsLog() throws Exception {
        Path logsDirectory = Files.createDirectories(home.resolve(".desktop-client/logs"));
        // Offsets from the start of the current day keep the events inside the Daily range the
        // dashboard opens on.
        long today = DashboardFilter.currentDay().getFrom();
        // Same "class name|json" line format that UserEventsStorage parses.
        String event = CurrentWindowChangedEvent.class.getName() + "|{\"process\":\"%s\",\"title\":\"%s\",\"timestamp\":%d}";
        // Two distinct processes, firefox with two windows and editor with one, which is why the
        // lookup waits for a table of exactly two rows.
        Files.write(logsDirectory.resolve("user.events.log"), List.of(
                String.format(event, "/usr/bin/firefox", "News", today + 1000),
                String.format(event, "/usr/bin/editor", "notes.txt", today + 4000),
                String.format(event, "/usr/bin/firefox", "Mail", today + 6000)));
        // Kept so the finally block can put the real home back for later tests.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ConfigurableApplicationContext applicationContext = CoreApplication.start();
        try {
            // MainWindow opens itself a second after the start, on Dashboard / Daily.
            JXTreeTable processTable = waitFor(() -> Arrays.stream(Frame.getFrames())
                    .filter(f -> f.isVisible() && "Desktop Client".equals(f.getTitle()))
                    .flatMap(CoreApplicationTest::components)
                    .filter(JXTreeTable.class::isInstance)
                    .map(JXTreeTable.class::cast)
                    .filter(t -> t.getRowCount() == 2)
                    .findFirst());

            // The log holds "/usr/bin/firefox", but the cell must show only the bare name.
            assertEquals("firefox", processTable.getValueAt(0, 2).toString());
        } finally {
            applicationContext.getBean(ApplicationEventPublisher.class).close();
            // Disposes every frame, including the main window, so later tests do not find it
            // through Frame.getFrames.
            Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
            System.setProperty("user.home", userHome);
        }
        // Checked after the finally block: closing the publisher alone must have shut the context
        // down.
        assertFalse(applicationContext.isActive());
    }

    /**
     * Depth-first flattening, each parent before its children, so the lookup can reach components
     * nested at any depth in a frame.
     */
    private static Stream<Component> components(Component component) {
        Stream<Component> children = component instanceof Container ? Arrays.stream(((Container) component).getComponents()).flatMap(CoreApplicationTest::components) : Stream.empty();
        return Stream.concat(Stream.of(component), children);
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about 10 s in all, and returns the first present
     * value; the window appears later than the start call returns.
     */
    private static <T> T waitFor(java.util.function.Supplier<Optional<T>> lookup) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Optional<T> found = lookup.get();
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Not shown within 10 s");
    }
}
