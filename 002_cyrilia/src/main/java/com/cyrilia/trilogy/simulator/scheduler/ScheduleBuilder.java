package com.cyrilia.trilogy.simulator.scheduler;

/**
 * Fluent description of one scheduled callback; each callback receives a builder whose current
 * time is its firing time.
 */
public interface ScheduleBuilder {

    /**
     * Callback shapes taking zero to three data arguments after the builder.
     */
    @FunctionalInterface
    interface SchedulerCallback0 {
        void call(ScheduleBuilder scheduleBuilder);
    }

    @FunctionalInterface
    interface SchedulerCallback1<T> {
        void call(ScheduleBuilder scheduleBuilder, T data1);
    }

    @FunctionalInterface
    interface SchedulerCallback2<T, U> {
        void call(ScheduleBuilder scheduleBuilder, T data1, U data2);
    }

    @FunctionalInterface
    interface SchedulerCallback3<T, U, V> {
        void call(ScheduleBuilder scheduleBuilder, T data1, U data2, V data3);
    }

    double getCurrentTime();

    ScheduleBuilder after(double delay);

    ScheduleBuilder at(double time);

    /**
     * Schedules at the given time, or at the current time if that is already past.
     */
    ScheduleBuilder notBefore(double time);

    ScheduleBuilder phase(Phase phase);

    ScheduleBuilder withContext(Object context);

    ScheduleBuilder disable();

    /**
     * Every call variant returns a Cancellable for withdrawing the scheduled callback.
     */
    Cancellable call(SchedulerCallback0 callback);

    <T> Cancellable call(SchedulerCallback1<T> callback, T data1);

    <T, U> Cancellable call(SchedulerCallback2<T, U> callback, T data1, U data2);

    <T, U, V> Cancellable call(SchedulerCallback3<T, U, V> callback, T data1, U data2, V data3);

    <T> AsyncScheduleBuilder<T> async(SchedulerCallable<T> callable);
}
