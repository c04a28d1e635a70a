/*
 * A dashboard event that carries only its timestamp and takes everything else from the common
 * AbstractEvent.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.event;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;

public class UpdateDashboardEvent extends AbstractEvent {

    public UpdateDashboardEvent(long timestamp) {
        super(timestamp);
    }
}
