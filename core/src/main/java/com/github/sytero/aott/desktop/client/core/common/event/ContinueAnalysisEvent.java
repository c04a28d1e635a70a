/*
 * Like the other events here, it adds nothing beyond AbstractEvent's timestamp.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class ContinueAnalysisEvent extends AbstractEvent {

    public ContinueAnalysisEvent(long timestamp) {
        super(timestamp);
    }
}
