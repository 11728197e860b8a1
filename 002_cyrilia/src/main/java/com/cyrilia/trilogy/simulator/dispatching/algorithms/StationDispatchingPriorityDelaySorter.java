/*
 * Each method first rejects the pair unless the candidate's estimated delay is within the
 * threshold and the two paths conflict. It then passes both entries to evaluateSolution with flags
 * saying whether each side is an arrival or a departure. evaluateSolution finds each train's route
 * margins for the first route of its path and reads each entry's priority weight. It then prices
 * both orders through evaluateSolutionCost. The candidate is moved ahead only when putting the
 * current train first is strictly more costly, and a missing margin hint always means no
 * reordering.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;
import com.cyrilia.trilogy.macro.train.dispatching.RouteMarginsDispatchingHint;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Priority Delay Sorter compares, for two conflicting trains, the cost of letting
 * either one pass first. The cost of an order is the delay it induces on the train
 * passing second, weighted by that train's dispatching priority.
 */
public class StationDispatchingPriorityDelaySorter implements StationDispatchingSorter {

    /**
     * Used only for the threshold in the early rejection.
     */
    private final StationConflictDetection stationConflictDetection;
    private final Logger logger = LoggerFactory.getLogger(StationDispatchingPriorityDelaySorter.class);

    public StationDispatchingPriorityDelaySorter(StationConflictDetection stationConflictDetection) {
        this.stationConflictDetection = stationConflictDetection;
    }

    @Override
    public boolean requireInboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
                                                   SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
        int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time, train, trainHomePath, currentEntry,
                candidateTrain, candidateTrainHomePath, candidateEntry);
        // If the candidate is over the threshold or not in conflict, the current order is kept and
        // no costs are computed.
        if (candidateEntryDelay > stationConflictDetection.getDelayThreshold() || !conflict) {
            return false;
        }
        // Both sides are arrivals, so both flags are true and both home paths are priced.
        return evaluateSolution((int) time, currentEntry, trainHomePath, true, candidateEntry, candidateTrainHomePath, true);
    }

    @Override
    public boolean requireInboundOutboundReordering(double time, SimTrain train,List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
                                                    SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
        int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time,  train, trainHomePath, currentEntry,
                candidateTrain, candidateTrainExitPath, candidateEntry);
        if (candidateEntryDelay > stationConflictDetection.getDelayThreshold() || !conflict) {
            return false;
        }
        // The current side arrives and the candidate departs, so the flags are true and false.
        return evaluateSolution((int) time, currentEntry, trainHomePath, true, candidateEntry, candidateTrainExitPath, false);

    }

    @Override
    public boolean requireOutboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
                                                    SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
        int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
                candidateTrain, candidateTrainHomePath, candidateEntry);
        if (candidateEntryDelay > stationConflictDetection.getDelayThreshold() || !conflict) {
            return false;
        }
        // The current side departs and the candidate arrives, so the flags are false and true.
        return evaluateSolution((int) time, currentEntry, trainExitPath, false, candidateEntry, candidateTrainHomePath, true);
    }

    @Override
    public boolean requireOutboundOutboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
                                                     SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
        int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
        boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
                candidateTrain, candidateTrainExitPath, candidateEntry);

        if (candidateEntryDelay > stationConflictDetection.getDelayThreshold() || !conflict) {
            return false;
        }
        return evaluateSolution((int) time, currentEntry, trainExitPath, false, candidateEntry, candidateTrainExitPath, false);
    }

    /**
     * Returns false when either margin lookup fails, so a train without a matching hint is never
     * brought forward. The margins cross over between the two cost calls: the first-passing train
     * contributes its after-pass margin and the second its before-pass margin. Equal costs return
     * false and keep the current order.
     */
    boolean evaluateSolution(int time, MacroTrainActualPathEntry currentEntry, List<MicroRoute> trainPath, boolean arrival,
    		MacroTrainActualPathEntry candidateEntry, List<MicroRoute> candidateTrainPath, boolean candidateArrival) {
        //first we find out reservation times for current route
        RouteMarginsDispatchingHint trainMargins = getTrainMargins(currentEntry, trainPath);
        //then we do the same for candidate train
        RouteMarginsDispatchingHint candidateTrainMargins = getTrainMargins(candidateEntry, candidateTrainPath);

        if (trainMargins == null || candidateTrainMargins == null) {
            return false;
        }
        //Gets priorities for current trains
        DispatchingPriorityDispatchingHint currentEntryDispatchingPriority = currentEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        // A missing priority hint counts as weight 1.0, so two unweighted trains compare by raw
        // delay.
        double currentEntryWeight = currentEntryDispatchingPriority == null ? 1.0 : currentEntryDispatchingPriority.getWeight();

        DispatchingPriorityDispatchingHint candidateEntryDispatchingPriority = candidateEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        double candidateEntryWeight = candidateEntryDispatchingPriority == null ? 1.0 : candidateEntryDispatchingPriority.getWeight();
        
        double currentEntryFirstCost = evaluateSolutionCost(time, currentEntry, candidateEntry, arrival, candidateArrival,
                trainMargins.getReservationMarginAfterPass(), // train 1 release junction
                candidateTrainMargins.getReservationMarginBeforePass(), //train 2 reserve junction
                currentEntryWeight, candidateEntryWeight);

        // Example: current arrives at 1000 with after-pass 30, and the candidate arrives at 1040
        // with before-pass 20 and weight 2, so current-first costs (1050-1040)*2 = 20. Reversed,
        // 1040 plus candidate release 25 plus current reserve 15 is 1080, giving (1080-1000)*1 =
        // 80. Since 20 is not greater than 80, there is no reorder.
        double candidateEntryFirstCost = evaluateSolutionCost(time, candidateEntry, currentEntry, candidateArrival, arrival,
                candidateTrainMargins.getReservationMarginAfterPass(), // train 1 release junction
                trainMargins.getReservationMarginBeforePass(), //train 2 reserve junction
                candidateEntryWeight, currentEntryWeight);

        // reorder when letting the current train pass first costs more
        return currentEntryFirstCost > candidateEntryFirstCost;

    }
    
    /**
     * Prices one order with train 1 passing first. Train 2 can pass no earlier than train 1's
     * estimated arrival or departure plus train 1's release margin plus train 2's reserve margin.
     * Its delay is how far that minimum lies past its own estimated time, floored at 0. Only that
     * delay times train2Weight counts, so train1Weight has no effect on the result.
     */
    double evaluateSolutionCost(int time, MacroTrainActualPathEntry train1Entry, MacroTrainActualPathEntry train2Entry, 
    		boolean train1Arrival, boolean train2Arrival, int train1ReleaseTime, int train2ReserveTime, double train1Weight, double train2Weight){
    	double train1Cost;
    	int train2MinimumEstimatedPassTime;
    	if (train1Arrival) {
    		//train 1 passes first, so it adds no cost
    		train1Cost = 0;
    		train2MinimumEstimatedPassTime = train1Entry.getEstimatedArrivalTime(time)+train1ReleaseTime+train2ReserveTime;
        } else {
        	// A departing first train also adds no cost; only the base time changes to its
        	// estimated departure.
        	train1Cost = 0;
        	train2MinimumEstimatedPassTime = train1Entry.getEstimatedDepartureTime(time)+train1ReleaseTime+train2ReserveTime;
        }
        int train2EstimatedDelay;
    		if (train2Arrival) {
    			// If train 2 is already estimated at or after the minimum time, it suffers no
    			// extra delay.
    			train2EstimatedDelay = Math.max(0, train2MinimumEstimatedPassTime - train2Entry.getEstimatedArrivalTime(time));
    		} else {
    			train2EstimatedDelay = Math.max(0, train2MinimumEstimatedPassTime - train2Entry.getEstimatedDepartureTime(time));
        }
    		// Clamped at 0, so a negative weight cannot produce a negative cost.
    		double train2Cost = Math.max(train2EstimatedDelay * train2Weight, 0);
    		return train1Cost + train2Cost;
    }

    //Gets margins for current train on current route (first path in current entry path). Logs error if no hint found
    RouteMarginsDispatchingHint getTrainMargins(MacroTrainActualPathEntry entry, List<MicroRoute> trainPath) {
        // Only the first route of the path is matched, by exact name equality, so the path must be
        // non-empty or get(0) fails. If several hints name that route, the first in iteration
        // order wins.
        Iterable<RouteMarginsDispatchingHint> routesMargins = entry.getDispatchingHints(RouteMarginsDispatchingHint.class);

        for (RouteMarginsDispatchingHint routeMargin: routesMargins){
            if (routeMargin.getRouteName().equals(trainPath.get(0).getName())){
                return routeMargin;
            }
        }

        // Reaching this point means no hint matched. The error is logged, and the null return
        // makes evaluateSolution decline the reorder.
        logger.error( "Train " + entry.getTrainNumber() + " have no defined junction margins for route " +
                trainPath.get(0).getName() + " in station " + entry.getStationName());
        return null;
    }
}
