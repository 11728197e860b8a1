package com.cyrilia.trilogy.simulator.scheduler;

import java.util.concurrent.Callable;

/**
 * A computation handed to the scheduler; it throws no checked exception.
 */
@FunctionalInterface
public interface SchedulerCallable<T> extends Callable<T> {

    /**
     * Drops Callable's throws Exception, so callers handle no checked exception.
     */
    @Override
    T call();
}
