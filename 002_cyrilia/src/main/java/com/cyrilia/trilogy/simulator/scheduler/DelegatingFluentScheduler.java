/*
 * Provides a fluent front end over Scheduler. at and createScheduleBuilder both return a builder
 * fixed at a current time. Its setters choose the target time, phase and context or disable
 * scheduling, and its call methods register the callback. Each scheduled callback gets a fresh
 * builder derived from the actual firing time with the same context, so chained scheduling starts
 * from that moment. Async builders wrap a callable so the logging MDC carries the schedule time
 * and context while it runs. Without an AsyncScheduler the callable runs inline when the scheduler
 * fires; otherwise it goes to the async scheduler. Builders are mutable, so setter changes affect
 * every later call through the same instance.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SecondsAsTime;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.MDC;

public class DelegatingFluentScheduler implements FluentScheduler {

    private final Scheduler scheduler;
    private final AsyncScheduler asyncScheduler;
    
    public DelegatingFluentScheduler(Scheduler scheduler) {
        this.scheduler = Objects.requireNonNull(scheduler);
        // A null here sends async builders down the inline path.
        this.asyncScheduler = null;
    }

    public DelegatingFluentScheduler(Scheduler scheduler, AsyncScheduler asyncScheduler) {
        this.scheduler = Objects.requireNonNull(scheduler);
        this.asyncScheduler = Objects.requireNonNull(asyncScheduler);
    }

    @Override
    public ScheduleBuilder at(double time) {
        return new ScheduleBuilderImpl(scheduler, time);
    }

    public ScheduleBuilder createScheduleBuilder(double actualTime) {
        return new ScheduleBuilderImpl(scheduler, actualTime);
    }
    
    private class ScheduleBuilderImpl implements ScheduleBuilder {

        private final Scheduler scheduler;
        /**
         * Lower bound for at and deriveNext. scheduleTime starts equal to it, so calling with no
         * setters schedules at this time.
         */
        private final double currentTime;
        private double scheduleTime;
        private boolean disabled;
        private Phase phase;
        private Object context;

        private ScheduleBuilderImpl(@Nonnull Scheduler scheduler, double currentTime) {
            this.scheduler = scheduler;
            this.currentTime = currentTime;
            this.scheduleTime = currentTime;
            this.phase = Phase.DEFAULT;
            this.context = null;
        }

        private ScheduleBuilderImpl(@Nonnull Scheduler scheduler, double currentTime, Object context) {
            this.scheduler = scheduler;
            this.currentTime = currentTime;
            this.scheduleTime = currentTime;
            this.phase = Phase.DEFAULT;
            this.context = context;
        }

        /**
         * Keeps the context but resets phase to DEFAULT and clears disabled. Throws
         * IllegalArgumentException for a time before currentTime.
         */
        public ScheduleBuilder deriveNext(double time) {
            Preconditions.checkArgument(time >= currentTime, "Cannot schedule in the past. Current time is %s, requested time is %s", currentTime, time);
            return new ScheduleBuilderImpl(scheduler, time, this.context);
        }

        @Override
        public double getCurrentTime() {
            return currentTime;
        }

        @Override
        public ScheduleBuilder after(double delay) {
            // Adds to currentTime, not to an earlier setting: with currentTime 100, at(200) then
            // after(10) gives 110.
            scheduleTime = currentTime + delay;
            return this;
        }

        @Override
        public ScheduleBuilder at(double time) {
            // Throws IllegalArgumentException for a time before currentTime.
            Preconditions.checkArgument(time >= currentTime, "Cannot schedule in the past. Current time is %s, requested time is %s", currentTime, time);
            scheduleTime = time;
            return this;
        }

        @Override
        public ScheduleBuilder notBefore(double time) {
            // Clamps to currentTime: with currentTime 100, notBefore(90) gives 100 and
            // notBefore(120) gives 120.
            scheduleTime = Math.max(currentTime, time);
            return this;
        }

        @Override
        public ScheduleBuilder phase(Phase phase) {
            this.phase = phase;
            return this;
        }

        @Override
        public ScheduleBuilder withContext(Object context) {
            this.context = context;
            return this;
        }

        @Override
        public ScheduleBuilder disable(){
            // Later call methods return Cancellable.VOID without scheduling anything; its cancel
            // always reports true.
            this.disabled = true;
            return this;
        }

        @Override
        public Cancellable call(SchedulerCallback0 callback) {
            if(disabled){
                return Cancellable.VOID;
            }
            // The callback receives a builder based on the actual firing time, for scheduling what
            // comes next.
            return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime)));
        }

        @Override
        public <T> Cancellable call(SchedulerCallback1<T> callback, T data1) {
            if(disabled){
                return Cancellable.VOID;
            }
            return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime), data1));
        }

        @Override
        public <T, U> Cancellable call(SchedulerCallback2<T,U> callback, T data1, U data2) {
            if(disabled){
                return Cancellable.VOID;
            }
            return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime), data1, data2));
        }

        @Override
        public <T, U, V> Cancellable call(SchedulerCallback3<T,U,V> callback, T data1, U data2, V data3) {
            if(disabled){
                return Cancellable.VOID;
            }
            return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime), data1, data2, data3));
        }

        @Override
        public <T> AsyncScheduleBuilder<T> async(SchedulerCallable<T> callable) {
            return new AsyncScheduleBuilderImpl<>(callable);
        }

        private class AsyncScheduleBuilderImpl<T> implements AsyncScheduleBuilder<T> {

            private final SchedulerCallable<T> callable;

            public AsyncScheduleBuilderImpl(SchedulerCallable<T> callable) {
                // scheduleTime and context are read when the callable runs, not when it is
                // wrapped, so later setter changes are reflected. The int cast truncates
                // fractional seconds.
                this.callable = ()->{
                    MDC.put("time", SecondsAsTime.toString((int) scheduleTime) + " ASYNC");
                    MDC.put("context", Objects.toString(context, ""));
                    try{
                        return callable.call();
                    } finally {
                        MDC.remove("time");
                        MDC.remove("context");
                    }
                };
            }

            @Override
            public Cancellable call(SchedulerCallback1<T> callback) {
                if(disabled){
                    return Cancellable.VOID;
                }
                if (asyncScheduler == null) {
                    // Inline path: the callable is evaluated inside the scheduler callback at
                    // scheduleTime.
                    return scheduler.schedule(scheduleTime, phase, context, time -> callback.call(deriveNext(time), callable.call()));
                }
                // Hands the wrapped callable to the async scheduler with this builder's
                // currentTime, phase and context. The callback gets a builder derived from the
                // delivery time.
                return asyncScheduler.scheduleAsync(currentTime, phase, context, (time, data1) -> callback.call(deriveNext(time), data1), callable);
            }

            @Override
            public <U> Cancellable call(SchedulerCallback2<T, U> callback, U data2) {
                if(disabled){
                    return Cancellable.VOID;
                }
                if (asyncScheduler == null) {
                    return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime), callable.call(), data2));
                }
                return asyncScheduler.scheduleAsync(currentTime, phase, context, (actualTime, data1) -> callback.call(deriveNext(actualTime), data1, data2), callable);
            }

            @Override
            public <U, V> Cancellable call(SchedulerCallback3<T, U, V> callback, U data2, V data3) {
                if(disabled){
                    return Cancellable.VOID;
                }
                if (asyncScheduler == null) {
                    return scheduler.schedule(scheduleTime, phase, context, actualTime -> callback.call(deriveNext(actualTime), callable.call(), data2, data3));
                }
                return asyncScheduler.scheduleAsync(currentTime, phase, context, (actualTime, data1) -> callback.call(deriveNext(actualTime), data1, data2, data3), callable);
            }
        }
    }
}
