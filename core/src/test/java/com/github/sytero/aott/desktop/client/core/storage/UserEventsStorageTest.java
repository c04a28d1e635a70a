/*
 * Checks that UserEventsStorage reads user.events.log from the supplied logs directory, each line
 * being an event class name, a pipe and that event's JSON, and returns the events sorted by
 * timestamp. A directory without the log reads as an empty list.
 */
package com.github.sytero.aott.desktop.client.core.storage;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.common.json.SerializerUtils;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserEventsStorageTest {

    /**
     * The class name written before the pipe on each log line.
     */
    private static final String EVENT = CurrentWindowChangedEvent.class.getName();

    @TempDir
    Path logsDirectory;

    private final UserEventsStorage userEventsStorage = new UserEventsStorage(() -> logsDirectory, new SerializerUtils());

    @Test
    void readsEventsSortedByTimestampKeepingPipesInsideTheJson() throws IOException {
        // The first title holds " | ", so only the first pipe on a line may split class name from
        // JSON; the doubled escapes make the stored process C:\Tools\editor.exe.
        Files.write(logsDirectory.resolve("user.events.log"), List.of(
                EVENT + "|{\"process\":\"C:\\\\Tools\\\\editor.exe\",\"title\":\"a | b\",\"timestamp\":2000}",
                EVENT + "|{\"process\":\"/usr/bin/firefox\",\"title\":\"News\",\"timestamp\":1000}"));

        List<AbstractUserEvent> events = userEventsStorage.read();

        assertEquals(2, events.size());
        CurrentWindowChangedEvent first = (CurrentWindowChangedEvent) events.get(0);
        CurrentWindowChangedEvent second = (CurrentWindowChangedEvent) events.get(1);
        // The line written second, with timestamp 1000, comes back first.
        assertEquals(1000, first.getTimestamp());
        assertEquals("/usr/bin/firefox", first.getProcess());
        assertEquals("C:\\Tools\\editor.exe", second.getProcess());
        // The pipe inside the title survives the split.
        assertEquals("a | b", second.getTitle());
    }

    @Test
    void aMissingLogReadsAsNoEvents() {
        assertTrue(userEventsStorage.read().isEmpty());
    }
}
