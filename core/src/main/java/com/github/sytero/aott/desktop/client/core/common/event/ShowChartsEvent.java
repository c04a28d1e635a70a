/*
 * Carries just a timestamp, so two instances made with the same time hold identical state.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

public class ShowChartsEvent extends AbstractEvent {

    public ShowChartsEvent(long timestamp) {
        super(timestamp);
    }
}
