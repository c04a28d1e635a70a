/*
 * Turns the two dashboard refresh requests into events on the shared EventPublisher. Each event
 * carries the ClockService's current time, so the listeners for UpdateDashboardEvent or
 * UpdateDerivedComponents can reload without this class knowing them.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;
import com.github.sytero.aott.desktop.client.core.common.event.EventPublisher;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDashboardEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDerivedComponents;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DashboardEventPublisherDefaultImpl implements DashboardEventPublisher {

    private final EventPublisher eventPublisher;
    private final ClockService clockService;

    @Autowired
    public DashboardEventPublisherDefaultImpl(EventPublisher eventPublisher, ClockService clockService) {
        this.eventPublisher = eventPublisher;
        this.clockService = clockService;
    }

    @Override
    public void updateDashboard() {
        // This class only stamps and sends the event; which panels reload is decided by whoever
        // listens for it.
        eventPublisher.publish(new UpdateDashboardEvent(clockService.now()));
    }

    @Override
    public void updateDerivedComponents() {
        // This is the narrower event, so listeners for the full update do not react to it.
        eventPublisher.publish(new UpdateDerivedComponents(clockService.now()));
    }
}
