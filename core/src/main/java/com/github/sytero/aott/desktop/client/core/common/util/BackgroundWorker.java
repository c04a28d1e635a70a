package com.github.sytero.aott.desktop.client.core.common.util;

import java.util.concurrent.Future;

/**
 * Runs work off the calling thread.
 */
public interface BackgroundWorker {

    Future<?> start(Runnable runnable);
}
