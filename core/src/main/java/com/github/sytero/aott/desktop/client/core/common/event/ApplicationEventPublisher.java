/*
 * Turns application commands into timestamped events. Each public method builds one event stamped
 * with the current time from the clock service and hands it to the event publisher. Listeners
 * therefore see when the command was issued, not when it was handled.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationEventPublisher {

    private final EventPublisher eventPublisher;

    private final ClockService clockService;

    @Autowired
    public ApplicationEventPublisher(EventPublisher eventPublisher, ClockService clockService) {
        this.eventPublisher = eventPublisher;
        this.clockService = clockService;
    }

    /**
     * Close and exit publish distinct event types, so listeners can react to each differently.
     */
    public void close() {
        eventPublisher.publish(new CloseApplicationEvent(clockService.now()));
    }

    public void exit() {
        eventPublisher.publish(new ExitApplicationEvent(clockService.now()));
    }

    public void pauseAnalysis() {
        eventPublisher.publish(new PauseAnalysisEvent(clockService.now()));
    }

    public void continueAnalysis() {
        eventPublisher.publish(new ContinueAnalysisEvent(clockService.now()));
    }

    public void ignoreUserEventsEvent() {
        eventPublisher.publish(new IgnoreUserEventsEvent(clockService.now()));
    }

    public void considerUserEventsEvent() {
        eventPublisher.publish(new ConsiderUserEventsEvent(clockService.now()));
    }

    /**
     * Publishes the main window event, not a chart-specific event type.
     */
    public void showCharts() {
        eventPublisher.publish(new ShowMainWindowEvent(clockService.now()));
    }
}
