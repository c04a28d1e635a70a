package com.github.sytero.aott.desktop.client.core.common.clock;

import org.springframework.stereotype.Component;

/**
 * The current time in epoch milliseconds.
 */
@Component
public class ClockService {

    public long now() {
        return System.currentTimeMillis();
    }
}
