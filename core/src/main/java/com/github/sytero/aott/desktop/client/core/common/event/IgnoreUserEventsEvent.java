/*
 * An event with only a timestamp, which the constructor passes unchanged to AbstractEvent.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class IgnoreUserEventsEvent extends AbstractEvent {

    public IgnoreUserEventsEvent(long timestamp) {
        super(timestamp);
    }
}
