/*
 * Assembles one TrafficLightsReportEvent per train passage at a traffic light from the train's
 * stopping, stopped, starting, crossed and cleared events. A singleton registrar gives each
 * registry its own listener, which holds at most one builder per train. Each event fills that
 * builder, and the cleared event removes it and posts the finished report to the sink. A stopping
 * event replaces any builder in progress, while the later events create one only when none exists.
 */
package com.cyrilia.trilogy.simulator.events;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsProcessorRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainTrafficLightEvent;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public class TrafficLightsReportEventProcessor implements SimEventsProcessorRegistrar {

    private static final TrafficLightsReportEventProcessor INSTANCE = new TrafficLightsReportEventProcessor();

    private TrafficLightsReportEventProcessor() {
    }

    public static TrafficLightsReportEventProcessor getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerProcessor(SimEventsListenerRegistry registry, SimEventsSink sink, Lookup context) {
        registry.register(new TrafficLightEventProcessorImpl(sink));
    }

    private static class TrafficLightEventProcessorImpl {
        /**
         * Keyed by train alone, so a train has at most one open passage, and a new stopping event
         * discards its unfinished builder.
         */
        private final Map<SimTrain, TrafficLightsReportEventBuilder> currentEvents = new HashMap<>();
        private final SimEventsSink sink;

        public TrafficLightEventProcessorImpl(SimEventsSink sink) {
            this.sink = sink;
        }

        @Subscribe
        public void stopping(SimTrainTrafficLightEvent.SimTrainStoppingAtTrafficLightEvent evt) {
            // Uses put rather than computeIfAbsent, so a stopping event starts a fresh record.
            currentEvents.put(evt.getTrain(), new TrafficLightsReportEventBuilder(evt));
        }

        @Subscribe
        public void stopped(SimTrainTrafficLightEvent.SimTrainStoppedAtTrafficLightEvent evt) {
            // A train that stops with no earlier event recorded gets a builder created from this
            // event before the stopped time is set.
            currentEvents.computeIfAbsent(evt.getTrain(), train -> new TrafficLightsReportEventBuilder(evt))
                    .onEvent(evt);
        }

        @Subscribe
        public void starting(SimTrainTrafficLightEvent.SimTrainStartingFromTrafficLightEvent evt) {
            // Starting with no earlier event for this train also opens a builder here.
            currentEvents.computeIfAbsent(evt.getTrain(), train -> new TrafficLightsReportEventBuilder(evt))
                    .onEvent(evt);
        }

        @Subscribe
        public void crossed(SimTrainTrafficLightEvent.SimTrainCrossedTrafficLightEvent evt) {
            // A train passing without stopping has no builder yet. The crossed-event constructor
            // opens one with the crossing time, then onEvent sets the time again along with the
            // absolute distance, leaving the three stop-related times null.
            currentEvents.computeIfAbsent(evt.getTrain(), train -> new TrafficLightsReportEventBuilder(evt))
                    .onEvent(evt);
        }

        @Subscribe
        public void cleared(SimTrainTrafficLightEvent.SimTrainClearedTrafficLightEvent evt) {
            // The remove ends the passage so the train's next light starts clean. Reports are
            // posted only here, so a passage with no cleared event is never reported.
            sink.post(currentEvents.remove(evt.getTrain())
                    .onEvent(evt)
                    .build());
        }

        /**
         * Builder fields mirror the report. Boxed times stay null for events that never came, and
         * primitives stay 0.
         */
        private static class TrafficLightsReportEventBuilder {
            protected final SimTrain train;
            protected final SimTrafficLight trafficLight;
            protected Double stoppingTime;
            protected Double stoppedTime;
            protected Double startingTime;
            protected double absoluteDistance;
            protected double crossingTime;
            protected double clearingTime;

            public TrafficLightsReportEventBuilder(SimTrain train, SimTrafficLight trafficLight) {
                this.train = train;
                this.trafficLight = trafficLight;
            }

            public TrafficLightsReportEventBuilder(SimTrainTrafficLightEvent stoppingEvent) {
                this.train = stoppingEvent.getTrain();
                this.trafficLight = stoppingEvent.getTrafficLight();
                this.stoppingTime = stoppingEvent.getTime();
            }

            public TrafficLightsReportEventBuilder(SimTrainTrafficLightEvent.SimTrainCrossedTrafficLightEvent crossedEvent) {
                this.train = crossedEvent.getTrain();
                this.trafficLight = crossedEvent.getTrafficLight();
                this.crossingTime = crossedEvent.getTime();
            }

            public TrafficLightsReportEventBuilder onEvent(SimTrainTrafficLightEvent.SimTrainStoppedAtTrafficLightEvent stoppedEvent) {
                this.stoppedTime = stoppedEvent.getTime();
                return this;
            }

            public TrafficLightsReportEventBuilder onEvent(SimTrainTrafficLightEvent.SimTrainStartingFromTrafficLightEvent startingEvent) {
                this.startingTime = startingEvent.getTime();
                return this;
            }

            public TrafficLightsReportEventBuilder onEvent(SimTrainTrafficLightEvent.SimTrainCrossedTrafficLightEvent crossedEvent) {
                this.crossingTime = crossedEvent.getTime();
                // Distance is taken only from the crossed event, so a report built without one
                // carries 0.
                this.absoluteDistance = crossedEvent.getAbsoluteDistance();
                return this;
            }

            public TrafficLightsReportEventBuilder onEvent(SimTrainTrafficLightEvent.SimTrainClearedTrafficLightEvent clearedEvent) {
                this.clearingTime = clearedEvent.getTime();
                return this;
            }

            public TrafficLightsReportEvent build() {
                // The argument order matches the report constructor: crossing, then clearing, then
                // distance.
                return new TrafficLightsReportEvent(train,
                        trafficLight,
                        stoppingTime,
                        stoppedTime,
                        startingTime,
                        crossingTime,
                        clearingTime,
                        absoluteDistance);
            }
        }
    }
}
