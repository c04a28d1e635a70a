package com.github.sytero.aott.desktop.client.core.common.event;

/**
 * Base of every event published through EventPublisher; the timestamp is when it happened.
 */
public abstract class AbstractEvent {

    private final long timestamp;

    protected AbstractEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
