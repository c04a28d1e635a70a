/*
 * An event that holds only the timestamp it hands to AbstractEvent.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class CloseApplicationEvent extends AbstractEvent {

    public CloseApplicationEvent(long timestamp) {
        super(timestamp);
    }
}
