/*
 * Registers, for each train, a listener that relays the train's lifecycle events to the station
 * dispatcher listeners of the stations on its actual path. Station listeners come from
 * SimEntityFactory.WithFallback, with a no-op listener as the fallback. On spawn and on a turnback
 * restart the walk stops at the first turnback entry. At a last entry with a turnaround connection
 * that is not a turnback, the outgoing trains are announced through signalConnectedTrainSpawn,
 * which follows further connections recursively while departures stay within 3600 of the first
 * arrival.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.openide.util.Lookup;

public class DispatchingSimTrainEventsListenerRegistrar implements SimTrainEventsListenerRegistrar {
    @Override
    public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context) {
        // The factory is looked up from the context once, at registration, and shared by all
        // events of this train.
        trainListenerRegistry.register(new DispatchingSimTrainEventsListener(
                context.lookup(SimEntityFactory.WithFallback.class)
        ));
    }

    private static class DispatchingSimTrainEventsListener implements SimTrain.SimTrainEventListener {
        private final SimEntityFactory.WithFallback factory;

        public DispatchingSimTrainEventsListener(SimEntityFactory.WithFallback factory) {
            this.factory = factory;
        }

        @Override
        public void spawned(SimTrain self, double time) {
            MacroActualTrainCourse macroTrain = self.getMacroTrain();

            // Entries are walked in path order, and each station is told before the turnback
            // check, so a turnback entry's station is still notified.
            for (MacroTrainActualPathEntry entry : macroTrain.getActualPath().getEntries()) {
                factory.createEntityFor(
                        entry.getStation(),
                        SimStationDispatcherTrainEventsListener.class,
                        () -> new DummySimStationDispatcherTrainEventsListener()
                ).onTrainSpawned(self, entry);

                if(entry.isTurnback())
                    return;

                // A connection hand-off is considered only at the last entry and only for a
                // turnaround connection that is not itself a turnback.
                if(entry.isLastEntry() && entry.getConnection() != null
                        && entry.getConnection().isTurnaround() && !entry.getConnection().isTurnback()){
                    for (MacroTrainActualPathEntry connectionEntry : entry.getConnection().getOutgoingPathEntries()) {
                        SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);

                        // The arriving train's arrival time at this last entry becomes the
                        // reference time for the whole connection chain.
                        signalConnectedTrainSpawn(entry.getArrivalTime(), connectionTrain, connectionEntry);
                    }
                }
            }
        }

        @Override
        public void restarted(SimTrain self, double time) {
            SimTrainJournal journal = self.lookup(SimTrainJournal.class);

            // Only a restart whose current journal entry is a turnback is relayed; any other
            // restart is ignored.
            if(!journal.getCurrentEntry().isTurnback())
                return;

            MacroActualTrainCourse macroTrain = self.getMacroTrain();

            for (MacroTrainActualPathEntry entry : macroTrain.getActualPath().getEntries()) {
                // Entries already arrived are skipped, so only the remaining path after the
                // turnback is announced.
                if(entry.isArrived())
                    continue;

                factory.createEntityFor(
                        entry.getStation(),
                        SimStationDispatcherTrainEventsListener.class,
                        () -> new DummySimStationDispatcherTrainEventsListener()
                ).onTrainTurnback(self, entry);

                if(entry.isTurnback())
                    return;

                if(entry.isLastEntry() && entry.getConnection() != null
                        && entry.getConnection().isTurnaround() && !entry.getConnection().isTurnback()){
                    for (MacroTrainActualPathEntry connectionEntry : entry.getConnection().getOutgoingPathEntries()) {
                        SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);

                        signalConnectedTrainSpawn(entry.getArrivalTime(), connectionTrain, connectionEntry);
                    }
                }
            }
        }

        private void signalConnectedTrainSpawn(int originalTrainSpawnTime, SimTrain train, MacroTrainActualPathEntry trainPathEntry) {
            // The reference time stays fixed through recursion; with arrival 36000, a connection
            // departing at 39700 exceeds 39600 and is not announced, nor are trains beyond it.
            if(trainPathEntry.getDepartureTime() > originalTrainSpawnTime + 3600)
                return;

            MacroTrainActualPathEntry currentEntry = trainPathEntry;

            do {
                // Unlike spawned, only stations whose type has interlocking are notified of a
                // connected train.
                if(currentEntry.getStation().getStationType().hasInterlocking()) {
                    factory.createEntityFor(
                            currentEntry.getStation(),
                            SimStationDispatcherTrainEventsListener.class,
                            () -> new DummySimStationDispatcherTrainEventsListener()
                    ).onConnectedTrainSpawned(train, currentEntry);
                }

                if(currentEntry.isTurnback())
                    return;

                if(currentEntry.isLastEntry() && currentEntry.getConnection() != null
                        && currentEntry.getConnection().isTurnaround() && !currentEntry.getConnection().isTurnback()) {
                    // Only the first outgoing entry of the connection is followed here, while
                    // spawned follows all of them.
                    MacroTrainActualPathEntry connectionEntry = currentEntry.getConnection().getOutgoingPathEntries()
                            .iterator()
                            .next();
                    SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);

                    signalConnectedTrainSpawn(originalTrainSpawnTime, connectionTrain, connectionEntry);
                }

                // After any recursion the walk continues along this train's own entries until
                // getNextEntry returns null.
                currentEntry = currentEntry.getNextEntry();
            } while(currentEntry != null);
        }

        @Override
        public void killed(SimTrain self, double time) {
            MacroActualTrainCourse macroTrain = self.getMacroTrain();

            // Every entry's station is told of the kill, with no stop at a turnback and no
            // connection handling.
            for (MacroTrainActualPathEntry entry : macroTrain.getActualPath().getEntries()) {
                factory.createEntityFor(
                        entry.getStation(),
                        SimStationDispatcherTrainEventsListener.class,
                        () -> new DummySimStationDispatcherTrainEventsListener()
                ).onTrainKilled(self);
            }
        }
    }

    /**
     * No-op fallback used when the factory creates no station dispatcher listener for a station.
     */
    private static class DummySimStationDispatcherTrainEventsListener implements SimStationDispatcherTrainEventsListener {
        @Override
        public void onTrainSpawned(SimTrain train, MacroTrainActualPathEntry entry) {

        }

        @Override
        public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry entry) {

        }

        @Override
        public void onConnectedTrainSpawned(SimTrain train, MacroTrainActualPathEntry entry) {

        }

        @Override
        public void onTrainKilled(SimTrain train) {

        }
    }
}
