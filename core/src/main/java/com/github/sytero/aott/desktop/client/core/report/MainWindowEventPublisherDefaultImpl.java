/*
 * Turns a screen request into a ShowScreenEvent stamped with the current time from ClockService
 * and passes it to EventPublisher. MainWindow listens for this event type and performs the actual
 * switch.
 */
package com.github.sytero.aott.desktop.client.core.report;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;
import com.github.sytero.aott.desktop.client.core.common.event.EventPublisher;
import com.github.sytero.aott.desktop.client.core.report.event.ShowScreenEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MainWindowEventPublisherDefaultImpl implements MainWindowEventPublisher {

    private final EventPublisher eventPublisher;
    private final ClockService clockService;

    @Autowired
    public MainWindowEventPublisherDefaultImpl(EventPublisher eventPublisher, ClockService clockService) {
        this.eventPublisher = eventPublisher;
        this.clockService = clockService;
    }

    @Override
    public void showScreen(Screen screen) {
        // The timestamp records when the request was made, not when it is handled.
        eventPublisher.publish(new ShowScreenEvent(screen, clockService.now()));
    }
}
