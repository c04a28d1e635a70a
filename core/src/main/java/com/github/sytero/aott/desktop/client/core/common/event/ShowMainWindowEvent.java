/*
 * An AbstractEvent subclass with no state or behaviour of its own beyond the timestamp.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class ShowMainWindowEvent extends AbstractEvent {

    public ShowMainWindowEvent(long timestamp) {
        super(timestamp);
    }
}
