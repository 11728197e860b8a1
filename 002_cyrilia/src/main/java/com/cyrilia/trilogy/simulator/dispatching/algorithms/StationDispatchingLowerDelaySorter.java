/*
 * Mirror of the higher-delay rule: a conflicting candidate moves ahead when its estimated delay is
 * strictly smaller than the current train's and no greater than the threshold. Inbound sides use
 * arrival delays and outbound sides use departure delays. The implemented interface's isInConflict
 * checks the two paths, with the simulation time cast to int.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationDispatchingLowerDelaySorter implements StationDispatchingSorter {

    /**
     * Consulted only for the delay threshold that caps the candidate's delay.
     */
    private final StationConflictDetection stationConflictDetection;
    private final Logger logger = LoggerFactory.getLogger(StationDispatchingLowerDelaySorter.class);

    public StationDispatchingLowerDelaySorter(StationConflictDetection stationConflictDetection) {
        this.stationConflictDetection = stationConflictDetection;
    }

    @Override
    public boolean requireInboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
        SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
        int currentEntryDelay = currentEntry.getEstimatedArrivalDelay((int) time);
        int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
        // The conflict result is computed before the comparison, so the conflict check runs on
        // every call.
        boolean conflict = isInConflict(logger, (int) time, train, trainHomePath, currentEntry,
            candidateTrain, candidateTrainHomePath, candidateEntry);
        // Example: current 240, candidate 90, threshold 300 and a conflict give true. A candidate
        // delay of 240 gives false because the comparison is strict. A current train already over
        // the threshold can still be overtaken, since only the candidate's delay is capped.
        return candidateEntryDelay < currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
    }

    @Override
    public boolean requireInboundOutboundReordering(double time, SimTrain train,List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
        SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
        int currentEntryDelay = currentEntry.getEstimatedArrivalDelay((int) time);
        // The candidate departs here, so its departure delay is set against the current train's
        // arrival delay.
        int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time,  train, trainHomePath, currentEntry,
            candidateTrain, candidateTrainExitPath, candidateEntry);
        return candidateEntryDelay  < currentEntryDelay  && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
    }

    @Override
    public boolean requireOutboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
        SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
        // The current train departs and the candidate arrives, so a departure delay is compared
        // with an arrival delay.
        int currentEntryDelay = currentEntry.getEstimatedDepartureDelay((int) time);
        int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
            candidateTrain, candidateTrainHomePath, candidateEntry);
        return candidateEntryDelay < currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
    }

    @Override
    public boolean requireOutboundOutboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
        SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
        int currentEntryDelay = currentEntry.getEstimatedDepartureDelay((int) time);
        int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
        // Both sides are outbound, so both delays are departure delays and both paths are exit
        // paths.
        boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
            candidateTrain, candidateTrainExitPath, candidateEntry);
        return candidateEntryDelay < currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
    }
}
