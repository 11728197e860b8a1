/*
 * Fluent scheduler whose builders keep only a starting time and ignore every option and callback,
 * so code that schedules can run without anything being scheduled. at hands out a builder carrying
 * that time. Every configuring method returns the same builder, and every call returns
 * Cancellable.VOID without running or storing the callback. A single shared instance serves all
 * callers.
 */
package com.cyrilia.trilogy.simulator.scheduler;

/**
 * Fluent scheduler that schedules nothing: every call returns Cancellable.VOID.
 */
public class VoidFluentScheduler implements FluentScheduler {

    /**
     * The scheduler keeps no state, so one instance is shared, and the private constructor keeps
     * it the only one.
     */
    private static final VoidFluentScheduler INSTANCE = new VoidFluentScheduler();

    public static VoidFluentScheduler getInstance() {
        return INSTANCE;
    }

    private VoidFluentScheduler() {
    }

    @Override
    public ScheduleBuilder at(double time) {
        return new VoidScheduleBuilder(time);
    }

    private static class VoidScheduleBuilder implements ScheduleBuilder, AsyncScheduleBuilder<Object> {

        /**
         * Set once: after, at and notBefore do not change it, so getCurrentTime reports the time
         * that was passed to at.
         */
        private final double currentTime;

        private VoidScheduleBuilder(double currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public double getCurrentTime() {
            return currentTime;
        }

        @Override
        public ScheduleBuilder after(double delay) {
            return this;
        }

        @Override
        public ScheduleBuilder at(double time) {
            return this;
        }

        @Override
        public ScheduleBuilder notBefore(double time) {
            return this;
        }

        @Override
        public ScheduleBuilder phase(Phase phase) {
            return this;
        }

        @Override
        public ScheduleBuilder withContext(Object context) {
            return this;
        }

        @Override
        public ScheduleBuilder disable() {
            return this;
        }

        @Override
        public Cancellable call(SchedulerCallback0 callback) {
            return Cancellable.VOID;
        }

        @Override
        public <T> Cancellable call(SchedulerCallback1<T> callback, T data1) {
            return Cancellable.VOID;
        }

        @Override
        public <T, U> Cancellable call(SchedulerCallback2<T, U> callback, T data1, U data2) {
            return Cancellable.VOID;
        }

        @Override
        public <T, U, V> Cancellable call(SchedulerCallback3<T, U, V> callback, T data1, U data2, V data3) {
            return Cancellable.VOID;
        }

        @Override
        public Cancellable call(SchedulerCallback1<Object> callback) {
            return Cancellable.VOID;
        }

        @Override
        public <U> Cancellable call(SchedulerCallback2<Object, U> callback, U data2) {
            return Cancellable.VOID;
        }

        @Override
        public <U, V> Cancellable call(SchedulerCallback3<Object, U, V> callback, U data2, V data3) {
            return Cancellable.VOID;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> AsyncScheduleBuilder<T> async(SchedulerCallable<T> callable) {
            // The builder also implements the async builder for Object and uses no value of the
            // type, so this unchecked cast through a wildcard lets one object serve every type
            // parameter.
            return (AsyncScheduleBuilder<T>) (AsyncScheduleBuilder<?>) this;
        }
    }
}
