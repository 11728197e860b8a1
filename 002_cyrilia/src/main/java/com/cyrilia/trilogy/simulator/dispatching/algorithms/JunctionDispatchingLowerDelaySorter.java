/*
 * Decides whether a train and a competing candidate at a junction should swap their passing order,
 * favouring the train with the lower estimated departure delay. requireReordering first drops
 * pairs that it never reorders. It then treats the entry with the earlier scheduled departure as
 * passing first and asks isInConflict whether the first train's release of the junction overlaps
 * the second train's reservation. Without a conflict the current order stands; with one, the
 * estimated delays decide.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.RouteMarginsDispatchingHint;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JunctionDispatchingLowerDelaySorter implements JunctionDispatchingSorter {

    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;
    private final JunctionConflictDetection junctionConflictDetection;
    private final Logger logger = LoggerFactory.getLogger(JunctionDispatchingLowerDelaySorter.class);

    public JunctionDispatchingLowerDelaySorter(KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction,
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

        // Entries that end a train's journey, or pairs arriving on the same inbound track, keep
        // their existing order.
        if (candidateEntry.isDestination() || currentEntry.isDestination() || candidateEntry.getInboundTrack() == currentEntry.getInboundTrack()) {
            return false;
        }

        // Equal scheduled departure times fall into the else branch, so the candidate is then
        // treated as passing first.
        if (currentEntry.getDepartureTime() < candidateEntry.getDepartureTime()) {
            // current == i, candidate == i+1
            boolean inConflict = isInConflict((int) time, train, trainHomeRoute, currentEntry, candidateTrain, candidateTrainHomeRoute, candidateEntry);
            if (!inConflict) {
                return false; // No conflict for the current solution order
            }

            // Calculate delay without inverting
            return currentEntry.getEstimatedDepartureDelay() > candidateEntry.getEstimatedDepartureDelay();
        } else {
            // candidate == i, current == i+1
            boolean inConflict = isInConflict((int) time, candidateTrain, candidateTrainHomeRoute, candidateEntry, train, trainHomeRoute, currentEntry);
            // Missing route margins make isInConflict return false, so in this branch a missing
            // hint yields true.
            if (!inConflict) {
                return true; // No conflict for inverted solution order
            }

            // Calculate delay with inverting
            return currentEntry.getEstimatedDepartureDelay() > candidateEntry.getEstimatedDepartureDelay();
        }
    }

    /**
     * Reports whether train1, passing first, still holds the junction at the time train2 needs to
     * reserve it.
     */
    boolean isInConflict(int time, SimTrain train1, MicroRoute train1HomeRoute, MacroTrainActualPathEntry entry1, SimTrain train2,
            MicroRoute train2HomeRoute, MacroTrainActualPathEntry entry2) {
        Iterable<RouteMarginsDispatchingHint> routesMargins1 = entry1.getDispatchingHints(RouteMarginsDispatchingHint.class);

        Integer train1ReleaseTime = null;
        Integer train2ReserveTime = null;
        // If several hints match the home route name, the last one wins; no match leaves the value
        // null.
        for (RouteMarginsDispatchingHint routeMargin : routesMargins1) {
            if (routeMargin.getRouteName().equals(train1HomeRoute.getName())) {
                train1ReleaseTime = routeMargin.getReservationMarginAfterPass();
            }
        }

        // A missing margin is logged and treated as no conflict.
        if (train1ReleaseTime == null) {
            logger.error("Train " + train1.getTrainNumber() + " have no defined junction margins for route " + train1HomeRoute + " in station "
                    + entry1.getStationName());
            return false;
        }

        Iterable<RouteMarginsDispatchingHint> routesMargins2 = entry2.getDispatchingHints(RouteMarginsDispatchingHint.class);

        for (RouteMarginsDispatchingHint routeMargin : routesMargins2) {
            if (routeMargin.getRouteName().equals(train2HomeRoute.getName())) {
                train2ReserveTime = routeMargin.getReservationMarginBeforePass();
            }
        }

        if (train2ReserveTime == null) {
            logger.error("Train " + train2.getTrainNumber() + " have no defined junction margins for route " + train2HomeRoute + " in station "
                    + entry2.getStationName());
            return false;
        }

        // Walk back over pass entries not yet departed to find the last stop
        MacroTrainActualPathEntry calcEntry1 = entry1;
        // Steps back across pass entries that have not yet departed until reaching a departed
        // entry or a non-pass entry.
        while (!calcEntry1.isDeparted() && calcEntry1.isPass()) {
            calcEntry1 = calcEntry1.getPreviousEntry();
        }

        int entry1EstimatedReleaseTime;
        // When that entry is a stop still to depart, the release time is raised to at least that
        // stop's estimated departure.
        if (!calcEntry1.isDeparted() && calcEntry1.isStop()) {
            entry1EstimatedReleaseTime = Math.max(calcEntry1.getEstimatedDepartureTime(),
                    entry1.getEstimatedDepartureTime() + train1ReleaseTime);
        } else {
            entry1EstimatedReleaseTime = entry1.getEstimatedDepartureTime() + train1ReleaseTime;
        }

        MacroTrainActualPathEntry calcEntry2 = entry2;
        while (!calcEntry2.isDeparted() && calcEntry2.isPass()) {
            calcEntry2 = calcEntry2.getPreviousEntry();
        }

        int entry2EstimatedReserveTime;
        // The reserve time is likewise raised to at least the estimated departure of train2's
        // preceding stop that has not departed.
        if (!calcEntry2.isDeparted() && calcEntry2.isStop()) {
            entry2EstimatedReserveTime = Math.max(calcEntry2.getEstimatedDepartureTime(),
                    entry2.getEstimatedDepartureTime() - train2ReserveTime);
        } else {
            entry2EstimatedReserveTime = entry2.getEstimatedDepartureTime() - train2ReserveTime;
        }

        // Example: entry1 departs at 1000 with a 60 after-pass margin, so release is 1060; entry2
        // departs at 1080 with a 30 before-pass margin, so reserve is 1050 and 1060 > 1050 is a
        // conflict. Had entry2 departed at 1100, reserve 1070 would mean no conflict; equal values
        // are not a conflict.
        return entry1EstimatedReleaseTime > entry2EstimatedReserveTime;

    }

}
