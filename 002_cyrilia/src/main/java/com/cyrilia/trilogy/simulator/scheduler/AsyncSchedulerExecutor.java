/*
 * Submits SchedulerCallable tasks and shuts the executor down at once.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import java.util.concurrent.Future;

public interface AsyncSchedulerExecutor {

    <T> Future<T> submit(SchedulerCallable<T> task);

    void shutdownNow();
}
