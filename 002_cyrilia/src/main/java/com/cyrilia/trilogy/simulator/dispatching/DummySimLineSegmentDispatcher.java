/*
 * Minimal line segment dispatcher that imposes no line-level control. It enables station
 * dispatching, claims every edge track, reports no blocking, queued, incoming or outgoing trains,
 * returns empty sets from both send checks, and ignores stacking and removal. It also reports
 * every train as queued.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DummySimLineSegmentDispatcher implements SimLineSegmentDispatcher {
    @Override
    public boolean isStationDispatcherEnabled() {
        return true;
    }

    @Override
    public boolean containsEdgeTrack(MacroEdgeTrack track) {
        // Answers true for any track, including one outside the segment.
        return true;
    }

    @Override
    public List<SimTrain> getBlockingTrains(MacroStation macroStation) {
        // Collections.EMPTY_LIST is the shared immutable raw list, so callers adding to the result
        // get UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    @Override
    public List<SimTrain> getBlockingTrains(MacroStation macroStation, SimTrain train) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public Set<SimTrain> getQueuedBlockingTrains(SimTrain train) {
        return Collections.EMPTY_SET;
    }

    @Override
    public List<LineTrain> getIncomingLineTrains(MacroStation macroStation) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public List<LineTrain> getOutgoingLineTrains(MacroStation macroStation) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void stackTrain(SimTrain train) {

    }

    @Override
    public void removeIncomingTrain(SimTrain train, MacroStation toStation) {

    }

    @Override
    public Set<SimTrain> canSendTrain(SimTrain train, MacroTrainActualPathEntry nextPathEntry, MacroStation fromStation) {
        // Always an empty immutable set, whatever the train, path entry or station.
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<SimTrain> canSendTrainAfter(SimTrain train, MacroTrainActualPathEntry nextPathEntry, Set<SimTrain> blockingTrains, MacroStation macroStation) {
        return Collections.EMPTY_SET;
    }

    @Override
    public boolean isTrainQueued(SimTrain train) {
        // Reports the train as queued even though getQueuedBlockingTrains returns no trains.
        return true;
    }
}
