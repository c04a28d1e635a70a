package com.github.sytero.aott.desktop.client.core.common.task;

import java.util.concurrent.Executor;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@EnableAsync
@EnableScheduling
@Configuration
public class TaskConfig implements SchedulingConfigurer, AsyncConfigurer {

    /**
     * Created and initialized while the configuration object is constructed, so it is ready before
     * Spring asks for either executor.
     */
    private final ThreadPoolTaskScheduler threadPoolTaskScheduler = createThreadPoolTaskScheduler();

    @Override
    public Executor getAsyncExecutor() {
        return threadPoolTaskScheduler;
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        taskRegistrar.setTaskScheduler(threadPoolTaskScheduler);
    }

    private ThreadPoolTaskScheduler createThreadPoolTaskScheduler() {
        ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        threadPoolTaskScheduler.setPoolSize(4);
        // When shut down, this blocks for at most 1 second waiting for running tasks.
        threadPoolTaskScheduler.setAwaitTerminationSeconds(1);
        threadPoolTaskScheduler.initialize();
        return threadPoolTaskScheduler;
    }
}
