/*
 * Event asking for analysis to pause, stamped with its creation time.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class PauseAnalysisEvent extends AbstractEvent {

    public PauseAnalysisEvent(long timestamp) {
        super(timestamp);
    }
}
