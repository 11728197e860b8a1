/*
 * Decides how the dispatcher orders two trains competing at a station. Four abstract checks say
 * whether a pair of trains needs reordering, one check for each inbound/outbound combination, and
 * each train comes with its route list and path entry. A shared default check tells whether the
 * first train would still hold its route when the second train needs to reserve its own. That
 * check reads route margin hints from each entry, matched by the first route's name, and turns
 * them into estimated release and reserve times.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.RouteMarginsDispatchingHint;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;

import org.slf4j.Logger;

public interface StationDispatchingSorter {

    boolean requireInboundInboundReordering(double time, SimTrain train1, List<MicroRoute> routes1, MacroTrainActualPathEntry entry1, SimTrain train2, List<MicroRoute> routes2, MacroTrainActualPathEntry entry2);

    boolean requireInboundOutboundReordering(double time, SimTrain train1, List<MicroRoute> routes1, MacroTrainActualPathEntry entry1, SimTrain train2, List<MicroRoute> routes2, MacroTrainActualPathEntry entry2);

    boolean requireOutboundInboundReordering(double time, SimTrain train1, List<MicroRoute> routes1, MacroTrainActualPathEntry entry1, SimTrain train2, List<MicroRoute> routes2, MacroTrainActualPathEntry entry2);

    boolean requireOutboundOutboundReordering(double time, SimTrain train1, List<MicroRoute> routes1, MacroTrainActualPathEntry entry1, SimTrain train2, List<MicroRoute> routes2, MacroTrainActualPathEntry entry2);

    /**
     * Both route lists must be non-empty, since only element 0 is read, and time is handed to the
     * entries' time estimators. A missing margin for either train is logged and gives false, the
     * same answer as no conflict.
     */
    default boolean isInConflict(Logger logger, int time, SimTrain train1, List<MicroRoute> routes1, MacroTrainActualPathEntry entry1, SimTrain train2, List<MicroRoute> routes2, MacroTrainActualPathEntry entry2) {
        Iterable<RouteMarginsDispatchingHint> routesMargins1 = entry1.getDispatchingHints(RouteMarginsDispatchingHint.class);
        Integer train1ReleaseTime = null, train2ReserveTime = null;

        for(RouteMarginsDispatchingHint routeMargin : routesMargins1) {
            // If several hints carry the same route name, the last one read wins.
            if(routeMargin.getRouteName().equals(routes1.get(0).getName())) {
                train1ReleaseTime = routeMargin.getReservationMarginAfterPass();
            }
        }

        if(train1ReleaseTime == null) {
            logger.error("Train "+train1.getTrainNumber()+" have no defined junction margins for route "+routes1+" in station "+entry1.getStationName());
            return false;
        }

        Iterable<RouteMarginsDispatchingHint> routesMargins2 = entry2.getDispatchingHints(RouteMarginsDispatchingHint.class);

        for(RouteMarginsDispatchingHint routeMargin : routesMargins2) {
            if(routeMargin.getRouteName().equals(routes2.get(0).getName())) {
                train2ReserveTime = routeMargin.getReservationMarginBeforePass();
            }
        }

        if(train2ReserveTime == null) {
            logger.error("Train "+train2.getTrainNumber()+" have no defined junction margins for route "+routes2+" in station "+entry2.getStationName());
            return false;
        }

        int entry1EstimatedReleaseTime;
        int entry2EstimatedReserveTime;

        // A route starting at a home signal is released relative to arrival at the station, any
        // other route relative to departure.
        if(routes1.get(0).getStartingSignal().isHomeSignal()) entry1EstimatedReleaseTime = entry1.getEstimatedArrivalTime(time) + train1ReleaseTime;
        else entry1EstimatedReleaseTime = entry1.getEstimatedDepartureTime(time) + train1ReleaseTime;

        if(routes2.get(0).getStartingSignal().isHomeSignal()) {
            MacroTrainActualPathEntry calcEntry2 = entry2;
            // Walks back over earlier pass-through entries the train has not yet departed,
            // stopping at a stop, an entry already left, or the first entry.
            if(!calcEntry2.isFirstEntry()) {
                calcEntry2 = calcEntry2.getPreviousEntry();

                while(!calcEntry2.isDeparted() && calcEntry2.isPass()) {
                    calcEntry2 = calcEntry2.getPreviousEntry();
                }
            }

            // If that earlier entry is an undeparted stop, reservation cannot begin before its
            // departure, so the later time is used: stop departure 150 against arrival 180 minus
            // margin 40 (140) gives 150.
            if(calcEntry2.isDeparted() || !calcEntry2.isStop()) entry2EstimatedReserveTime = entry2.getEstimatedArrivalTime(time) - train2ReserveTime;
            else entry2EstimatedReserveTime = Math.max(calcEntry2.getEstimatedDepartureTime(time), entry2.getEstimatedArrivalTime(time) - train2ReserveTime);
        } else {
            entry2EstimatedReserveTime = entry2.getEstimatedDepartureTime(time) - train2ReserveTime;
        }

        // Example: arrival 100 plus release margin 30 gives 130, other arrival 140 minus reserve
        // margin 20 gives 120, and 130 > 120 means conflict; equal times count as no conflict.
        return entry1EstimatedReleaseTime > entry2EstimatedReserveTime;
    }
}
