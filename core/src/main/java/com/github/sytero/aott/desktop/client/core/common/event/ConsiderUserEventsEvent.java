/*
 * Holds no data of its own; the timestamp passed in is all it carries.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class ConsiderUserEventsEvent extends AbstractEvent {

    public ConsiderUserEventsEvent(long timestamp) {
        super(timestamp);
    }
}
