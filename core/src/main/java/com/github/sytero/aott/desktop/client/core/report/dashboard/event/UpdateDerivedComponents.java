/*
 * Though its name lacks the Event suffix of the other events, it is an AbstractEvent subclass
 * carrying only a timestamp.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.event;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;

public class UpdateDerivedComponents extends AbstractEvent {

    public UpdateDerivedComponents(long timestamp) {
        super(timestamp);
    }
}
