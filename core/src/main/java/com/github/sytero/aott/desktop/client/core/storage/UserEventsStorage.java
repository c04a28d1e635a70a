/*
 * Turns the user events log into one list of event objects ordered by timestamp. read resolves the
 * log under whatever logs directory the settings provider returns at call time, splits each
 * non-blank line at its first '|', loads the class named before it through toEventClass and has
 * SerializerUtils build that class from the JSON after it. An IOException while reading and an
 * unknown class name both end the whole read with an IllegalStateException, so one bad line yields
 * no list at all.
 */
package com.github.sytero.aott.desktop.client.core.storage;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;
import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.common.json.SerializerUtils;
import com.github.sytero.aott.desktop.client.core.common.setting.SessionSettingsProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads the user events log, &lt;logs directory&gt;/user.events.log, one event a line as
 * "fully.qualified.ClassName|json".
 */
@Component
public class UserEventsStorage {

    /**
     * Asked on every read, so the path follows the current logs directory rather than one fixed at
     * construction.
     */
    private final SessionSettingsProvider sessionSettingsProvider;

    private final SerializerUtils serializerUtils;

    @Autowired
    public UserEventsStorage(SessionSettingsProvider sessionSettingsProvider, SerializerUtils serializerUtils) {
        this.sessionSettingsProvider = sessionSettingsProvider;
        this.serializerUtils = serializerUtils;
    }

    /**
     * All events sorted by timestamp; a log that does not exist yet reads as no events. The split
     * limit of 2 keeps any '|' inside the JSON.
     */
    public List<AbstractUserEvent> read() {
        Path userEventsFile = sessionSettingsProvider.getLogsDirectory().resolve("user.events.log");
        if (!Files.exists(userEventsFile)) {
            return List.of();
        }
        // Files.lines keeps the file open until its stream is closed; the try-with-resources
        // closes it even when parsing a line throws.
        try (Stream<String> lines = Files.lines(userEventsFile)) {
            return lines
                    .filter(line -> !line.isBlank())
                    .map(line -> {
                        // For a line "a.B|{"t":"x|y"}", split[0] is "a.B" and split[1] is the
                        // whole JSON, inner '|' included.
                        String[] split = line.split("\\|", 2);
                        // The class is resolved per line, so one log may mix event types; sorting
                        // happens afterwards, so lines need not be in time order in the file.
                        return (AbstractUserEvent) serializerUtils.toObject(split[1], toEventClass(split[0]));
                    })
                    .sorted(Comparator.comparingLong(AbstractEvent::getTimestamp))
                    .collect(Collectors.toUnmodifiableList());
        } catch (IOException e) {
            // Unchecked, so callers of read need no throws clause; the message names the file.
            throw new IllegalStateException("Failed to read " + userEventsFile, e);
        }
    }

    private Class<?> toEventClass(String fqcn) {
        try {
            // initialize=true runs the event class's static initializers; the class must be
            // visible to the loader that loaded this storage class.
            return Class.forName(fqcn, true, UserEventsStorage.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unknown event class: " + fqcn, e);
        }
    }
}
