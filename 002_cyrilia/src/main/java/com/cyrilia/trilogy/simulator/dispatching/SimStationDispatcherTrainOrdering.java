package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Set;

/**
 * Decides the order in which trains may leave a station; a returned collection lists the trains
 * that must go first.
 */
public interface SimStationDispatcherTrainOrdering extends SimEntity {

    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry pathEntry,
            MacroStation destination);

    public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry pathEntry,
            MacroStation destination, Set<SimTrain> trainsBeforeControl);

    public boolean isLineSegmentControllingDispatcher();

    public boolean isUncontrolledTrain(SimTrain train);

    public ExitOrderResponse whichTrainExitedFirst(SimTrain firstTrain, SimTrain secondTrain);

    public MacroStation getMacroStation();

    /**
     * Returns the train using the platform.
     */
    public SimTrain isStationTrackFree(MacroStationTrack platform);

    public boolean isTrainBlockedByNewRule(SimTrain iteratedTrain, SimTrain firstTrain);

    /**
     * Boxed, so it may be null.
     */
    public Double getSingleTrackCrossingTrainMaximumLength();

    public void signalDispatcherTrainPassedNextStation(SimTrain train);

    public boolean isLineEnabled(MacroLine line);

    /**
     * {@code FIRST} is used if the first train exits before the second train,
     * {@code SECOND} is used if the second train exits before the first train,
     * {@code NO_DATA} if it is not possible to know which train exists first
     * (e.g. a train spawns on the station).
     */
    public static enum ExitOrderResponse {
        /**
         * UNKNOWN has no comment above; FIRST, SECOND and NO_DATA are described there.
         */
        FIRST, SECOND, UNKNOWN, NO_DATA
    }
}
