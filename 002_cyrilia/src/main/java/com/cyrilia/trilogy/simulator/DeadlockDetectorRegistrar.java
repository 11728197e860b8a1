/*
 * Registers a Guava EventBus listener that follows each train by its key from spawning, through
 * spawned, to killed. When the simulation finishes without an abort, the listener adds one error
 * for each train still waiting to depart and one for each train still running. For example, a
 * train whose spawning and spawned events arrive but whose killed event never does is reported as
 * not arrived at destination.
 */
package com.cyrilia.trilogy.simulator;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawnedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawningEvent;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class DeadlockDetectorRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new DeadlockDetector());
    }

    public static class DeadlockDetector {

        private final Set<String> spawnPendingTrainKeys = new HashSet<>();
        private final Set<String> runningTrainKeys = new HashSet<>();

        @Subscribe
        public void onTrainSpawning(SimTrainSpawningEvent evt) {
            SimTrain train = evt.getTrain();
            this.spawnPendingTrainKeys.add(train.getKey());
        }

        @Subscribe
        public void onTrainSpawned(SimTrainSpawnedEvent evt) {
            SimTrain train = evt.getTrain();
            // A spawned train leaves the pending set and joins the running set; because both are
            // sets of key strings, trains sharing a key share one entry.
            this.spawnPendingTrainKeys.remove(train.getKey());
            this.runningTrainKeys.add(train.getKey());
        }

        @Subscribe
        public void onTrainKilled(SimTrainKilledEvent evt) {
            SimTrain train = evt.getTrain();
            this.runningTrainKeys.remove(train.getKey());
        }

        @Subscribe
        public void onSimulationFinishing(SimFinishingEvent evt) {
            // An aborted finish reports nothing.
            if (!evt.isAbort()) {
                for (String key : this.spawnPendingTrainKeys) {
                    evt.addError(key + ": not departed from origin");
                }
                for (String key : this.runningTrainKeys) {
                    evt.addError(key + ": not arrived at destination");
                }
            }
        }

    }

}
