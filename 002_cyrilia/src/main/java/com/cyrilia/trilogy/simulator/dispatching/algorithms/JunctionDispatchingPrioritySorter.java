/*
 * Decides whether a train and a candidate at a junction should swap order by comparing the
 * weighted delay each order would impose. After the same filters as the delay sorters,
 * requireReordering looks up each train's route margins and dispatching priority weight. It then
 * costs the current-first and candidate-first orders with evaluateSolutionCost and swaps only when
 * current-first costs strictly more.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;
import com.cyrilia.trilogy.macro.train.dispatching.RouteMarginsDispatchingHint;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JunctionDispatchingPrioritySorter implements JunctionDispatchingSorter {

    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;
    private final JunctionConflictDetection junctionConflictDetection;
    private final Logger logger = LoggerFactory.getLogger(JunctionDispatchingPrioritySorter.class);

    public JunctionDispatchingPrioritySorter(KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction,
            JunctionConflictDetection junctionConflictDetection) {
        this.keepOrderInDoubleTrackJunction = keepOrderInDoubleTrackJunction;
        this.junctionConflictDetection = junctionConflictDetection;
    }

    @Override
    public boolean requireReordering(double time, SimTrain train, MicroRoute trainHomeRoute, MacroTrainActualPathEntry currentEntry,
            SimTrain candidateTrain, MicroRoute candidateTrainHomeRoute, MacroTrainActualPathEntry candidateEntry) {
        // Concorrente < DptMaxDel
        if (candidateTrain == train || (KeepOrderInDoubleTrackJunction.getLastKnownDelay(time, candidateEntry) >= keepOrderInDoubleTrackJunction.getDelayThreshold())) {
            return false;
        }

        if (candidateEntry.isDestination() || currentEntry.isDestination() || candidateEntry.getInboundTrack() == currentEntry.getInboundTrack()) {
            return false;
        }

        Iterable<RouteMarginsDispatchingHint> routesMargins1 = currentEntry.getDispatchingHints(RouteMarginsDispatchingHint.class);

        RouteMarginsDispatchingHint trainMargins = null;
        RouteMarginsDispatchingHint candidateTrainMargins = null;
        // The last hint whose route name equals the home route name is kept; without one the pair
        // is logged and left unchanged.
        for (RouteMarginsDispatchingHint routeMargin : routesMargins1) {
            if (routeMargin.getRouteName().equals(trainHomeRoute.getName()))  {
                trainMargins = routeMargin;
            }
        }

        if (trainMargins == null) {
            logger.error("Train " + train.getTrainNumber() + " have no defined junction margins for route " + trainHomeRoute + " in station " + currentEntry.getStationName());
            return false;
        }

        Iterable<RouteMarginsDispatchingHint> routesMargins2 = candidateEntry.getDispatchingHints(RouteMarginsDispatchingHint.class);

        for (RouteMarginsDispatchingHint routeMargin : routesMargins2) {
            if (routeMargin.getRouteName().equals(candidateTrainHomeRoute.getName()))  {
                candidateTrainMargins = routeMargin;
            }
        }

        if (candidateTrainMargins == null) {
            logger.error("Train " + candidateTrain.getTrainNumber() + " have no defined junction margins for route " + candidateTrainHomeRoute + " in station " + candidateEntry.getStationName());
            return false;
        }

        // A missing priority hint counts as weight 1.0.
        DispatchingPriorityDispatchingHint currentEntryDispatchingPriority = currentEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        double currentEntryWeight
                = (currentEntryDispatchingPriority == null) ? 1.0 : currentEntryDispatchingPriority.getWeight();
        DispatchingPriorityDispatchingHint candidateEntryDispatchingPriority = candidateEntry.getDispatchingHint(DispatchingPriorityDispatchingHint.class);
        double candidateEntryWeight = (candidateEntryDispatchingPriority == null) ? 1.0
                : candidateEntryDispatchingPriority.getWeight();

        // Compare both solution costs
        double currentEntryFirstCost = evaluateSolutionCost(time, currentEntry, candidateEntry, trainMargins.getReservationMarginAfterPass(),
                candidateTrainMargins.getReservationMarginBeforePass(), currentEntryWeight, candidateEntryWeight);
        double candidateEntryFirstCost = evaluateSolutionCost(time, candidateEntry, currentEntry, candidateTrainMargins.getReservationMarginAfterPass(),
                trainMargins.getReservationMarginBeforePass(), candidateEntryWeight, currentEntryWeight);

        // Ties keep the current order.
        return currentEntryFirstCost > candidateEntryFirstCost;
    }

    double evaluateSolutionCost(double time, MacroTrainActualPathEntry train1Entry, MacroTrainActualPathEntry train2Entry, int train1ReleaseTime,
            int train2ReserveTime, double train1Weight, double train2Weight) {
        // The first train's cost is fixed at zero, so only the delay forced on the second train is
        // counted.
        double train1Cost = 0.0;

        // Earliest time train2 can pass: train1's estimated departure at the truncated simulation
        // time plus train1's release margin and train2's reserve margin.
        int train2MinimumEstimatedPassTime = train1Entry.getEstimatedDepartureTime((int) time) + train1ReleaseTime + train2ReserveTime;
        int train2EstimatedDelay = Math.max(0, train2MinimumEstimatedPassTime - train2Entry.getEstimatedDepartureTime((int) time));
        // Example: train1 departs at 1000 and margins 60 and 30 give 1090; a train2 estimated at
        // 1050 is delayed 40, and weight 2 gives cost 80. A train2 estimated later than 1090 costs
        // zero.
        double train2Cost = Math.max(train2EstimatedDelay * train2Weight, 0);

        return train1Cost + train2Cost;
    }

}
