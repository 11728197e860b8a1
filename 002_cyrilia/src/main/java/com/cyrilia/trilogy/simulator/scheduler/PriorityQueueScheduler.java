/*
 * Runs callbacks in simulated time from a priority queue ordered by time, then phase priority,
 * then scheduling order. Each schedule overload ends in the four-argument one, which moves a past
 * time up to the current time and queues an Event that also serves as the Cancellable handle. step
 * polls every event due up to a limit, advancing the current time and setting the log context
 * around each callback. cancel removes a pending event from the queue, and close drops all pending
 * ones.
 */
package com.cyrilia.trilogy.simulator.scheduler;

import com.cyrilia.trilogy.SecondsAsTime;

import java.util.Comparator;
import java.util.Objects;
import java.util.PriorityQueue;

import org.slf4j.MDC;

/**
 * Scheduler on a priority queue. An event asked for a time already past runs at the current time,
 * which its callback receives as actual time.
 */
public class PriorityQueueScheduler implements Scheduler {

    /**
     * The sequence number breaks ties, so two DEFAULT events both at 100.0 run in the order they
     * were scheduled.
     */
    private final PriorityQueue<Event> queue = new PriorityQueue<>(
            Comparator.comparingDouble((Event e) -> e.time)
                    .thenComparingInt(e -> e.priority)
                    .thenComparingLong(e -> e.sequence));
    /**
     * Negative infinity marks that no event has run yet, so before the first step no requested
     * time is moved forward.
     */
    private double currentTime = Double.NEGATIVE_INFINITY;
    private long sequence;

    @Override
    public Cancellable schedule(double time, Callback callback) {
        return schedule(time, Phase.DEFAULT, null, callback);
    }

    @Override
    public Cancellable schedule(double time, Object context, Callback callback) {
        return schedule(time, Phase.DEFAULT, context, callback);
    }

    @Override
    public Cancellable schedule(double time, Phase phase, Callback callback) {
        return schedule(time, phase, null, callback);
    }

    @Override
    public Cancellable schedule(double time, Phase phase, Object context, Callback callback) {
        // Taking the maximum keeps time from going back: asking for 50.0 while the current time is
        // 80.0 queues the event at 80.0. A null callback fails here rather than when the event
        // would run.
        Event event = new Event(Math.max(time, currentTime), phase.getPriority(), sequence++, context, Objects.requireNonNull(callback));
        queue.add(event);
        return event;
    }

    @Override
    public double getCurrentEventTime() {
        if (currentTime == Double.NEGATIVE_INFINITY) {
            // Nothing has run yet: the simulation starts with the first event.
            Event first = queue.peek();
            return first != null ? first.time : 0.0;
        }
        return currentTime;
    }

    @Override
    public double getFirstEventTime() {
        Event first = queue.peek();
        return first != null ? first.time : getCurrentEventTime();
    }

    @Override
    public boolean hasEvents() {
        return !queue.isEmpty();
    }

    @Override
    public void step(double time) {
        // Events that a callback schedules at or before the limit are picked up by this same loop.
        while (!queue.isEmpty() && queue.peek().time <= time) {
            Event event = queue.poll();
            currentTime = event.time;
            // Marked done before its callback runs, so cancelling an event from inside its own
            // callback returns false and leaves the queue alone.
            event.done = true;
            // The time is cut to whole seconds for the log context, and a null context is logged
            // as an empty string.
            MDC.put("time", SecondsAsTime.toString((int) event.time));
            MDC.put("context", Objects.toString(event.context, ""));
            try {
                event.callback.call(event.time);
            } finally {
                MDC.remove("time");
                MDC.remove("context");
            }
        }
    }

    @Override
    public void close() {
        queue.clear();
    }

    private class Event implements Cancellable {

        private final double time;
        private final int priority;
        private final long sequence;
        private final Object context;
        private final Callback callback;
        private boolean done;
        private boolean cancelled;

        private Event(double time, int priority, long sequence, Object context, Callback callback) {
            this.time = time;
            this.priority = priority;
            this.sequence = sequence;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public boolean cancel() {
            if (done) {
                // Already run: too late; already cancelled: still cancelled.
                return cancelled;
            }
            done = true;
            cancelled = true;
            queue.remove(this);
            return true;
        }
    }
}
