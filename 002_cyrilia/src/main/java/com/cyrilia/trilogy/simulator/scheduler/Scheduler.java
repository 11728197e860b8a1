package com.cyrilia.trilogy.simulator.scheduler;

/**
 * Discrete-event scheduler in simulated time: callbacks run in order of time, then phase
 * priority, then scheduling order.
 */
public interface Scheduler extends AutoCloseable {

    @FunctionalInterface
    interface Callback {
        /**
         * In PriorityQueueScheduler this can be later than the requested time, when the request
         * was already past.
         */
        void call(double actualTime);
    }

    Cancellable schedule(double time, Callback callback);

    Cancellable schedule(double time, Object context, Callback callback);

    Cancellable schedule(double time, Phase phase, Callback callback);

    Cancellable schedule(double time, Phase phase, Object context, Callback callback);

    /**
     * Time of the event being run, or of the last one run.
     */
    double getCurrentEventTime();

    /**
     * Time of the earliest pending event; the current time when none is pending.
     */
    double getFirstEventTime();

    boolean hasEvents();

    /**
     * Runs every pending event due at or before the given time, including those scheduled meanwhile.
     */
    void step(double time);

    /**
     * Narrows AutoCloseable.close to throw no checked exception, so try-with-resources needs no
     * catch for Exception.
     */
    @Override
    void close();
}
