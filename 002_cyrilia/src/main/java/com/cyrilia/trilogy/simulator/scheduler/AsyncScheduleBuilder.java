/*
 * Final step of an async schedule: each call registers a callback that takes the computed value
 * plus zero to two extra arguments.
 */
package com.cyrilia.trilogy.simulator.scheduler;

public interface AsyncScheduleBuilder<T> {

    Cancellable call(ScheduleBuilder.SchedulerCallback1<T> callback);

    <U> Cancellable call(ScheduleBuilder.SchedulerCallback2<T, U> callback, U data2);

    <U, V> Cancellable call(ScheduleBuilder.SchedulerCallback3<T, U, V> callback, U data2, V data3);
}
