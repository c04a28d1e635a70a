/*
 * Turns on Spring's @Async and @Scheduled handling and points both at the pools from TaskBeans,
 * which the component scan of this package picks up. Scheduled methods then share the two-thread
 * scheduler, and async methods run on the eight-thread executor instead of Spring's default.
 */
package com.github.sytero.aott.desktop.client.core.common.task;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@EnableAsync
@EnableScheduling
@Configuration
@ComponentScan("com.github.sytero.aott.desktop.client.core.common.task")
public class TaskConfig implements SchedulingConfigurer, AsyncConfigurer {

    @Autowired
    private ThreadPoolTaskScheduler threadPoolTaskScheduler;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        taskRegistrar.setTaskScheduler(threadPoolTaskScheduler);
    }

    @Override
    public ThreadPoolTaskExecutor getAsyncExecutor() {
        return threadPoolTaskExecutor;
    }

}
