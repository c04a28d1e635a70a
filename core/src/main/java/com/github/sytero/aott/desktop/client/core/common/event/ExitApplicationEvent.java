/*
 * Adds no fields, so only its class tells it apart from other AbstractEvent subclasses.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class ExitApplicationEvent extends AbstractEvent {

    public ExitApplicationEvent(long timestamp) {
        super(timestamp);
    }
}
