/*
 * Turns stopwatch trigger events into timing results. A shared singleton registers a fresh
 * listener bound to the given sink, and that listener keeps a first-in first-out queue of pending
 * starts for each stopwatch name. A start pushes the train and time. A stop takes the oldest
 * pending start and posts a result spanning from it to the stopping train. An absolute-time
 * trigger posts a single-instant result at once.
 */
package com.cyrilia.trilogy.simulator.events;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.micro.model.Stopwatch;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsProcessorRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.openide.util.Lookup;

public class StopwatchEventProcessor implements SimEventsProcessorRegistrar {

    private static final StopwatchEventProcessor INSTANCE = new StopwatchEventProcessor();

    private StopwatchEventProcessor() {
    }

    public static StopwatchEventProcessor getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerProcessor(SimEventsListenerRegistry registry, SimEventsSink sink, Lookup context) {
        // Each registration builds a new listener with its own empty queues, so pending starts are
        // not shared between registries even though the registrar is a singleton.
        registry.register(new StopwatchEventProcessorImpl(sink));
    }

    private static class StopwatchEventProcessorImpl {
        /**
         * Keyed by stopwatch name. With starts at 10 and 20 and stops at 30 and 40, the queue
         * order gives results 10 to 30 and 20 to 40.
         */
        private final Map<String, Queue<StopwatchItem>> runningStopwatches = new HashMap<>();
        private final SimEventsSink sink;

        public StopwatchEventProcessorImpl(SimEventsSink sink) {
            this.sink = sink;
        }

        @Subscribe
        public void stopatchTriggered(StopwatchEvent event) {
            double time = event.getTime();
            String stopwatchName = event.getStopwatchName();
            SimTrain simTrain = event.getTrain();
            Stopwatch.Action action = event.getAction();

            switch (action) {
                case ABSOLUTE_TIME:
                    sink.post(new StopwatchResultEvent(stopwatchName, simTrain, time));
                    break;
                // Stop runs before start: the trigger closes the oldest pending interval and then
                // opens a new one at the same time. Markers at 100, 160 and 250 yield 100 to 160
                // and 160 to 250. In the reverse order, an empty queue would pair the trigger with
                // its own push.
                case START_STOP:
                    doStop(stopwatchName, time, simTrain);
                    doStart(stopwatchName, simTrain, time);
                    break;
                case START:
                    doStart(stopwatchName, simTrain, time);
                    break;
                case STOP:
                    doStop(stopwatchName, time, simTrain);
                    break;
            }
        }

        private void doStop(String stopwatchName, double time, SimTrain simTrain) {
            StopwatchItem previousItem = pop(stopwatchName);
            // A stop with nothing pending posts no result.
            if (previousItem != null) {
                sink.post(new StopwatchResultEvent(stopwatchName,
                        previousItem.simTrain,
                        previousItem.time,
                        simTrain,
                        time));
            }
        }

        private void doStart(String stopwatchName, SimTrain simTrain, double time) {
            push(stopwatchName, new StopwatchItem(simTrain, time));
        }

        private void push(String stopwatchName, StopwatchItem item) {
            runningStopwatches.computeIfAbsent(stopwatchName, it -> new ArrayDeque<>())
                    .add(item);
        }

        private StopwatchItem pop(String stopwatchName) {
            // Creates an empty queue for an unseen name, so poll returns null instead of failing.
            return runningStopwatches.computeIfAbsent(stopwatchName, it -> new ArrayDeque<>())
                    .poll();
        }

        private static class StopwatchItem {
            private final SimTrain simTrain;
            private final double time;

            public StopwatchItem(SimTrain simTrain, double time) {
                this.simTrain = simTrain;
                this.time = time;
            }

            public SimTrain getSimTrain() {
                return simTrain;
            }

            public double getTime() {
                return time;
            }

            @Override
            public String toString() {
                return "StopwatchItem{" + "trainNumber=" + simTrain.getTrainNumber() +
                        ", time=" + time +
                        '}';
            }
        }
    }
}
