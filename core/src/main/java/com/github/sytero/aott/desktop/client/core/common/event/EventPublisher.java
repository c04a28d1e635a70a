/*
 * Single bean through which the core publishes its AbstractEvent subtypes. Spring matches each
 * event by class to its @EventListener methods.
 */
package com.github.sytero.aott.desktop.client.core.common.event;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands every event on to Spring's event publishing, where @EventListener methods receive it.
 */
@Component
public class EventPublisher {

    /**
     * The fully qualified name keeps Spring's type apart from the same-named
     * ApplicationEventPublisher in this package.
     */
    private final org.springframework.context.ApplicationEventPublisher applicationEventPublisher;

    @Autowired
    public EventPublisher(org.springframework.context.ApplicationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    public void publish(AbstractEvent event) {
        applicationEventPublisher.publishEvent(event);
    }
}
