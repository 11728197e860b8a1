/*
 * Runs a value computation on an executor and delivers its result through the synchronous
 * scheduler at a given simulation time. Each callable overload submits the work immediately, then
 * defers to the matching Future overload. That overload wraps the callback and future in a
 * CancellableFuture and schedules its call method. When the scheduler fires, call blocks on the
 * future until the value is ready, so the simulation waits for the work instead of skipping it.
 * The returned handle cancels the future and suppresses delivery, unless the value has already
 * been obtained.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DelegatingAsyncScheduler implements AsyncScheduler {

    private final AsyncSchedulerExecutor executorService;
    private final Scheduler scheduler;

    public DelegatingAsyncScheduler(ExecutorService executorService, Scheduler scheduler) {
        this(new DelegatingAsyncSchedulerExecutor(executorService), scheduler);
    }

    public DelegatingAsyncScheduler(AsyncSchedulerExecutor executorService, Scheduler scheduler) {
        this.executorService = executorService;
        this.scheduler = scheduler;
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, AsyncCallback1<T> callback, SchedulerCallable<T> callable) {
        // Work starts now, at scheduling time, not at the given time, and may run alongside the
        // simulation until delivery.
        Future<T> future = executorService.submit(callable);
        return scheduleAsync(time, callback, future);
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, AsyncCallback1<T> callback, Future<T> future) {
        CancellableFuture<T> cancellableFuture = new CancellableFuture<>(callback, future);
        // The scheduler's own Cancellable is discarded; cancellation works through the cancelled
        // flag, so the scheduler still fires call, which then returns at once.
        scheduler.schedule(time, cancellableFuture::call);
        return cancellableFuture;
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, Phase phase, AsyncCallback1<T> callback, SchedulerCallable<T> callable) {
        Future<T> future = executorService.submit(callable);
        return scheduleAsync(time, phase, callback, future);
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, Phase phase, AsyncCallback1<T> callback, Future<T> future) {
        CancellableFuture<T> cancellableFuture = new CancellableFuture<>(callback, future);
        scheduler.schedule(time, phase, cancellableFuture::call);
        return cancellableFuture;
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, Phase phase, Object context, AsyncCallback1<T> callback, SchedulerCallable<T> callable) {
        Future<T> future = executorService.submit(callable);
        return scheduleAsync(time, phase, context, callback, future);
    }

    @Override
    public <T> Cancellable scheduleAsync(double time, Phase phase, Object context, AsyncCallback1<T> callback, Future<T> future) {
        CancellableFuture<T> cancellableFuture = new CancellableFuture<>(callback, future);
        scheduler.schedule(time, phase, context, cancellableFuture::call);
        return cancellableFuture;
    }

    @Override
    public void close() {
        // Stops the executor; deliveries already handed to the scheduler stay registered with it.
        executorService.shutdownNow();
    }

    private static class CancellableFuture<T> implements Cancellable {

        private final AsyncCallback1<T> callback;
        private final Future<T> future;
        /**
         * Set by cancel and checked at delivery.
         */
        private boolean cancelled;
        /**
         * Set once the value arrives; after that, cancel reports false.
         */
        private boolean called;

        public CancellableFuture(AsyncCallback1<T> callback, Future<T> future) {
            this.callback = callback;
            this.future = future;
        }

        @Override
        public boolean cancel() {
            if (called) {
                // Too late to cancel
                return false;
            }
            // Passing true allows a running computation to be interrupted.
            future.cancel(true);
            this.cancelled = true;
            return true;
        }

        public void call(double time) {
            if (cancelled) {
                return;
            }
            try {
                T data = future.get();
                // Set before the callback runs, so a cancel from inside the callback returns
                // false.
                called = true;
                callback.call(time, data);
            } catch (InterruptedException ex) {
                // An interrupted wait drops this delivery without calling the callback.
                return;
            } catch (ExecutionException ex) {
                Throwable cause = ex.getCause();
                // Runtime exceptions are rethrown as they are; checked exceptions and errors are
                // wrapped in a RuntimeException.
                if (cause instanceof RuntimeException) {
                    // Let it bubble up to the scheduler
                    throw (RuntimeException)cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
