/*
 * Neutral train-ordering policy for one station that never constrains train order. It keeps its
 * station for getMacroStation and otherwise answers with fixed values: false for every rule and
 * enablement check, empty sets for departure checks, NO_DATA for exit order, and null where an
 * object is expected. Line-related calls and passage signals are ignored.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.Set;

public class DummySimStationDispatcherTrainOrdering  implements SimStationDispatcherTrainOrdering {
    private final MacroStation macroStation;

    public DummySimStationDispatcherTrainOrdering(MacroStation macroStation) {
        this.macroStation = macroStation;
    }

    @Override
    public boolean isLineSegmentControllingDispatcher() {
        return false;
    }

    @Override
    public Set<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry nextPathEntry, MacroStation fromStation) {
        // Both departure checks return the shared immutable empty set for any input.
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry nextPathEntry, MacroStation fromStation, Set<SimTrain> blockingTrains) {
        return Collections.EMPTY_SET;
    }

    @Override
    public ExitOrderResponse whichTrainExitedFirst(SimTrain train1, SimTrain train2) {
        // NO_DATA is returned for any pair, so callers must decide exit order from other sources.
        return ExitOrderResponse.NO_DATA;
    }

    @Override
    public SimTrain isStationTrackFree(MacroStationTrack stationTrack) {
        // Always null here, for any track.
        return null;
    }

    @Override
    public void signalDispatcherTrainPassedNextStation(SimTrain train) {

    }

    @Override
    public MacroStation getMacroStation() {
        return macroStation;
    }

    @Override
    public boolean isLineEnabled(MacroLine line) {
        // No line is enabled, whatever line is passed.
        return false;
    }

    @Override
    public boolean isTrainBlockedByNewRule(SimTrain firstTrain, SimTrain secondTrain) {
        return false;
    }

    @Override
    public boolean isUncontrolledTrain(SimTrain train) {
        return false;
    }

    @Override
    public Double getSingleTrackCrossingTrainMaximumLength() {
        // Returns a null Double, so auto-unboxing the result to double throws
        // NullPointerException.
        return null;
    }
}
