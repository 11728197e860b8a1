/*
 * Schedules a callback for a simulation time, and the callback receives a value computed
 * elsewhere. The value comes either from a SchedulerCallable that the implementation runs or from
 * a Future that already exists. Overloads add an optional phase and context.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import java.io.Closeable;
import java.util.concurrent.Future;

public interface AsyncScheduler extends Closeable {

    @FunctionalInterface
    interface AsyncCallback1<T> {
        void call(double actualTime, T data);
    }

    <T> Cancellable scheduleAsync(double time, AsyncCallback1<T> callback, SchedulerCallable<T> callable);

    <T> Cancellable scheduleAsync(double time, AsyncCallback1<T> callback, Future<T> future);

    <T> Cancellable scheduleAsync(double time, Phase phase, AsyncCallback1<T> callback, SchedulerCallable<T> callable);

    <T> Cancellable scheduleAsync(double time, Phase phase, AsyncCallback1<T> callback, Future<T> future);

    <T> Cancellable scheduleAsync(double time, Phase phase, Object context, AsyncCallback1<T> callback, SchedulerCallable<T> callable);

    <T> Cancellable scheduleAsync(double time, Phase phase, Object context, AsyncCallback1<T> callback, Future<T> future);

    /**
     * Redeclared without IOException, so callers need not handle a checked exception.
     */
    @Override
    void close();
}
