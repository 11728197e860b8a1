/*
 * Adapts a standard ExecutorService to AsyncSchedulerExecutor by passing submit and shutdownNow
 * straight through.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DelegatingAsyncSchedulerExecutor implements AsyncSchedulerExecutor {

    private final ExecutorService executorService;

    public DelegatingAsyncSchedulerExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public <T> Future<T> submit(SchedulerCallable<T> task) {
        return executorService.submit(task);
    }

    @Override
    public void shutdownNow() {
        executorService.shutdownNow();
    }
}
