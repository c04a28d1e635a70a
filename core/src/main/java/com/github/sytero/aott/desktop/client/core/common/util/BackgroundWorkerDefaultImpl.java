/*
 * Implements BackgroundWorker by submitting each runnable to the injected Spring thread pool, so
 * the work runs on a pool thread and the caller gets back a Future to wait on or cancel.
 */
package com.github.sytero.aott.desktop.client.core.common.util;

import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Hands each runnable to the ThreadPoolTaskExecutor bean of TaskBeans.
 */
@Component
public class BackgroundWorkerDefaultImpl implements BackgroundWorker {

    private final ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    public BackgroundWorkerDefaultImpl(ThreadPoolTaskExecutor threadPoolTaskExecutor) {
        this.threadPoolTaskExecutor = threadPoolTaskExecutor;
    }

    @Override
    public Future<?> start(Runnable runnable) {
        // The Future ends with null once the runnable finishes; an exception the runnable throws
        // stays inside the Future instead of reaching the caller.
        return threadPoolTaskExecutor.submit(runnable);
    }
}
