package com.github.sytero.aott.desktop.client.core.common.event;

/**
 * An event of the user's activity, as read back from the user events log.
 */
public abstract class AbstractUserEvent extends AbstractEvent {

    protected AbstractUserEvent(long timestamp) {
        super(timestamp);
    }
}
