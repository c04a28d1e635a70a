package com.github.sytero.aott.desktop.client.core.common.util;

import java.util.function.BooleanSupplier;

import org.springframework.stereotype.Component;

/**
 * Waits on the calling thread for a condition that another thread brings about.
 */
@Component
public class AwaitUtils {

    private static final long POLL_INTERVAL_MILLIS = 10;

    /**
     * Polls the condition until it holds, then runs onSuccess; once timeoutMillis have passed
     * without it, runs onTimeout instead.
     */
    public void waitFor(BooleanSupplier condition, Runnable onSuccess, long timeoutMillis, Runnable onTimeout) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= deadline) {
                onTimeout.run();
                return;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                onTimeout.run();
                return;
            }
        }
        onSuccess.run();
    }
}
