package com.cyrilia.microaggr.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

/** A route as part of a particular train movement.
 *
 * <p>A {@code RouteInstance} object stores the TDSs traversed by one train
 * along a route, together with their run, reservation and clearance times
 * and the timing points passed on them.
 */
public class RouteInstance {

    /**
     * Every field starts null when the public no-argument constructor is used, so isEmpty,
     * getTimingPointInstances, copy and toString all need setRoute and setTdsInstances to have
     * been called first.
     */
    private Route route;
    private String trainsetId;
    private SignalAspect startSignalAspect, endSignalAspect;
    /** The run times and events of the infrastructure occupied by this train
     * in the order encountered when traversing the related route. */
    private List<TdsInstance> tdsInstances;

    /** Initializes a new route instance when the complete feature set is known. */
    private RouteInstance(Route route,
            String trainsetId,
            SignalAspect startSignalAspect,
            SignalAspect endSignalAspect,
            List<TdsInstance> tdsStates) {
        // The list passed in is stored as given, not copied, so later changes to it show up in
        // this instance.
        this.route = route;
        this.trainsetId = trainsetId;
        this.startSignalAspect = startSignalAspect;
        this.endSignalAspect = endSignalAspect;
        this.tdsInstances = tdsStates;
    }
    
    /** Initializes a new empty route instance. */
    public RouteInstance() {
    }
    
    /** Checks whether this route instance contains no TDS instances.
     * 
     * @return {@code true} iff this route instance has no TDS instances. 
     */
    public boolean isEmpty() {
        // Only counts TDS instances; one TDS instance with no timing points still makes this
        // non-empty.
        return tdsInstances.isEmpty();
    }

    /** Lists the timing points embedded into this route instance.
     *
     * @return The timing point embedded in this route instance.
     */
    public List<TimingPointInstance> getTimingPointInstances() {
        // A fresh list on every call, so adding to it does not change any TDS instance, though the
        // elements are the live timing point objects.
        ArrayList<TimingPointInstance> timingPoints = new ArrayList<>();

        tdsInstances.forEach(ti -> timingPoints.addAll(ti.getTimingPoints()));

        return timingPoints;
    }

    /** Creates an empty TdsInstance that is connected to this RouteInstance. It
     * is not added to the list of TDS instances of this RouteInstance.
     *
     * @return A new, empty TdsInstance.
     */
    public TdsInstance createTdsInstance() {
        // The inner class ties the new TDS instance to this route instance, which getRouteInstance
        // returns, even before it is put in the list.
        return new TdsInstance();
    }

    /**
     * Called on the copy, so the new TDS instance belongs to the copy; the maps and timing point
     * list are new, but the Tds keys and Route keys are shared.
     */
    private TdsInstance createTdsInstance(TdsInstance tdsInstance) {
        return new TdsInstance(
                tdsInstance.tds,
                tdsInstance.runTime,
                tdsInstance.releasing.copy(),
                new HashMap<>(tdsInstance.reservingRoutes),
                tdsInstance.timingPoints.stream()
                        .map(tpi -> new TimingPointInstance(tpi))
                        .collect(Collectors.toList()),
                new HashMap<>(tdsInstance.clearingTdss));
    }

    /** Rounds the product of an integer and a floating point to the nearest
     * integer, but at least 1.
     * 
     * @param u A nonnegative integer.
     * @param factor A factor to multiply {@code u} by.
     * @return The value of {@code u * factor}, rounded to the nearest integer,
     * but at least 1.
     */
    static int roundProduct(int u, double factor) {
        // The product is rounded first and then raised to 1, so a zero span also becomes 1; for
        // example roundProduct(10, 0.5) is 5, roundProduct(1, 0.3) is 1 and roundProduct(0, 2.0)
        // is 1.
        return (int) Math.max(1L, Math.round(u * factor));
    }

    /** Retrieves the route that this RouteInstance models.
     *
     * @return The route that this RouteInstance models.
     **/
    public Route getRoute() {
        return route;
    }

    /** Sets the route that this route instance models.
     *
     * @param route The new route that this RouteInstance models.
     */
    public void setRoute(Route route) {
        this.route = route;
    }

    /** Gets the ID of the trainset whose movement this RouteInstance models.
     * 
     * @return The ID of the trainset whose movement this RouteInstance models. 
     */
    public String getTrainsetId() {
        return trainsetId;
    }

    /** Sets the ID of the trainset whose movement this RouteInstance models. 
     * 
     * @param trainsetId The ID of the trainset whose movement
     *               this RouteInstance models.
     */
    public void setTrainsetId(String trainsetId) {
        this.trainsetId = trainsetId;
    }

    /** Gets the signal aspect for the movement of this RouteInstance
     * at the beginning of the route.
     *
     * @return The signal aspect for the movement of this RouteInstance
     * at the beginning of the route.
     */
    public SignalAspect getStartSignalAspect() {
        return startSignalAspect;
    }

    /** Sets the signal aspect for the movement of this RouteInstance
     * at the beginning of the route.
     *
     * @param startSignalAspect The new signal aspect for the movement of
     * this RouteInstance at the beginning of the route.
     */
    public void setStartSignalAspect(SignalAspect startSignalAspect) {
        this.startSignalAspect = startSignalAspect;
    }

    /** Gets the signal aspect for the movement of this RouteInstance
     * at the end of the route.
     * @return The signal aspect for the movement of
     * this RouteInstance at the end of the route.
     */
    public SignalAspect getEndSignalAspect() {
        return endSignalAspect;
    }

    /** Sets the signal aspect for the movement of this RouteInstance
     * at the end of the route.
     *
     * @param endSignalAspect The new signal aspect for the movement of this
     * RouteInstance at the end of the route.
     */
    public void setEndSignalAspect(SignalAspect endSignalAspect) {
        this.endSignalAspect = endSignalAspect;
    }

    /** Gets an ordered list of the TDS-based events occurring
     * to this RouteInstance.
     *
     * @return An ordered list of the TDS-based events
     * occurring to this RouteInstance.
     */
    public List<TdsInstance> getTdsInstances() {
        return tdsInstances;
    }

    /** Sets the ordered list of the TDS-based events
     * of this RouteInstance.
     *
     * @param tdsInstances A new ordered list of the
     * TDS-based events occurring to this RouteInstance.
     */
    public void setTdsInstances(List<TdsInstance> tdsInstances) {
        this.tdsInstances = tdsInstances;
    }

    /**
     * Throws if no route has been set.
     */
    @Override
    public String toString() {
        return getRoute().getRouteId();
    }

    /** Creates a copy of this RouteInstance.
     *
     * @return A copy of this route instance.
     */
    RouteInstance copy() {
        // The list starts empty because each copied TDS instance must be built through
        // copy.createTdsInstance to belong to the copy, and that needs the copy to exist first.
        RouteInstance copy = new RouteInstance(route, trainsetId,
                startSignalAspect, endSignalAspect, Collections.emptyList());

        copy.setTdsInstances(tdsInstances.stream()
                .map(x -> copy.createTdsInstance(x))
                .collect(Collectors.toList()));

        return copy;
    }

    /** Truncates this RouteInstance to start with the given timing
     * point instance and eliminates all previously occurring timing point
     * instances and TDS instances, while shifting the reservation times of
     * the TDS instance containing the timing point to the new start.
     *
     * <p>Note that the list of top-level TDS instances of the resulting route
     * instance may be empty.
     *
     * @param startTimingPoint A timing point encountered in the route
     *                         of this route instance.
     * @return The TDS instances that were cropped in order to start with the
     * given timing point.
     */
    List<TdsInstance> retainFromTimingPoint(
            TimingPointInstance startTimingPoint) {
        // All TDS instances before the one holding the start timing point are moved here in route
        // order.
        List<TdsInstance> cropped = new ArrayList<>();

        // If no TDS instance holds the timing point, every TDS instance is cropped and this
        // instance ends up empty.
        for (Iterator<TdsInstance> tdsInstanceIterator = tdsInstances.iterator();
                tdsInstanceIterator.hasNext();) {
            TdsInstance tdsInstance = tdsInstanceIterator.next();
            // Timing points compare by identity, so the argument must be the very object stored in
            // this route instance, not an equal-looking one.
            if (tdsInstance.getTimingPoints().stream()
                    .anyMatch(tp -> tp.equals(startTimingPoint))) {
                /* Within the TDS where the new start timing point is embedded,
                   eliminate the preceding timing points. */
                for (Iterator<TimingPointInstance> timingPointIterator =
                            tdsInstance.getTimingPoints().iterator();
                        timingPointIterator.hasNext();) {
                    TimingPointInstance tpi = timingPointIterator.next();
                    // Timing points before the match are removed from the TDS instance itself, not
                    // from a copy.
                    if (tpi.equals(startTimingPoint)) {
                        /* Shift the route reservations to the new start. */
                        for (Route routeToRemove:
                                new ArrayList<>(
                                        tdsInstance.getReservingRoutes().keySet())) {
                            // Example: a reservation time of 30 with the timing point at 12
                            // becomes 18, and one at 10 is dropped. A time equal to the timing
                            // point stays and becomes 0.
                            if (tdsInstance.getReservingRoutes().get(routeToRemove)
                                    < tpi.getRunTimeToTimingPoint()) {
                                /* Remove from map. */
                                tdsInstance.getReservingRoutes().remove(routeToRemove);
                            } else {
                                /* Reservation ends after the new start. */
                                int updatedRouteReservation =
                                        tdsInstance.getReservingRoutes().get(routeToRemove)
                                                - tpi.getRunTimeToTimingPoint();
                                // The loop runs over a copy of the key set because removing from
                                // the map while iterating its live key set would throw.
                                tdsInstance.getReservingRoutes().put(routeToRemove,
                                        updatedRouteReservation);
                            }
                        }
                        /* Reduce the TDS run time and make the timing point
                            the new start. */
                        int startOffset = tpi.getRunTimeToTimingPoint();
                        // Clearing times shift as well; those of cropped TDSs are dropped by
                        // the caller.
                        for (Map.Entry<Tds, Integer> clearing :
                                tdsInstance.getClearingTdss().entrySet()) {
                            clearing.setValue(clearing.getValue() - startOffset);
                        }
                        tdsInstance.setRunTime(tdsInstance.getRunTime() -
                                startOffset);
                        // The new start lies at time 0 of the shortened TDS, so it and the later
                        // timing points are shifted back by its old run time.
                        for (TimingPointInstance shiftedTpi : tdsInstance.getTimingPoints()) {
                            shiftedTpi.setRunTimeToTimingPoint(
                                    shiftedTpi.getRunTimeToTimingPoint() - startOffset);
                        }
                        // Stops the inner loop before the remove below, so the matching timing
                        // point itself is kept.
                        break;
                    }
                    timingPointIterator.remove();
                }
                // Stops the outer loop so the matching TDS instance stays in the list and is not
                // cropped.
                break;
            }
            cropped.add(tdsInstance);
            tdsInstanceIterator.remove();
        }

        /* Update the route from the cropped TDS list. */
        route = route.toStartRoute(tdsInstances.stream()
                .map(TdsInstance::getTds).collect(Collectors.toList()));

        // The route is rebuilt from the TDSs that are left, after cropping.
        return cropped;
    }

    /** Truncates this RouteInstance to end with the given timing
     * point instance and eliminates all following timing point instances as well
     * as all following TDS instances, while dropping the reservations and
     * clearances of the TDS instance containing the timing point that occur
     * at or after the timing point.
     *
     * @param endTimingPoint A timing point encountered in the route
     *                         of this route instance.
     * @return The TDS instances that were cropped in order to end with the
     * given timing point.
     */
    List<TdsInstance> retainUntilTimingPoint(TimingPointInstance endTimingPoint) {
        // Cropped TDS instances are gathered from the end backwards, so the returned list runs
        // opposite to route order.
        List<TdsInstance> cropped = new LinkedList<>();

        // Walks backwards from the end so the iterator can remove following TDS instances as it
        // goes.
        for (ListIterator<TdsInstance> tdsInstanceIterator =
                tdsInstances.listIterator(tdsInstances.size());
                tdsInstanceIterator.hasPrevious();) {
            // If no TDS instance holds the timing point, every TDS instance is cropped. Unlike
            // retainFromTimingPoint, the route is left unchanged.
            TdsInstance tdsInstance = tdsInstanceIterator.previous();
            if (tdsInstance.getTimingPoints().stream()
                    .anyMatch(tp -> tp.equals(endTimingPoint))) {
                /* Within the TDS where the new end timing point is embedded,
                   eliminate the following timing points. */
                for (ListIterator<TimingPointInstance> timingPointIterator =
                     tdsInstance.getTimingPoints().listIterator
                             (tdsInstance.getTimingPoints().size());
                     timingPointIterator.hasPrevious();) {
                    TimingPointInstance tpi = timingPointIterator.previous();
                    if (tpi.equals(endTimingPoint)) {
                        /* Drop the reservations and clearances at or after
                           the new end. */
                        for (Route routeToRemove:
                                new ArrayList<>(
                                        tdsInstance.getReservingRoutes().keySet())) {
                            // Times equal to the timing point's run time are dropped as well; only
                            // times strictly before it stay.
                            if (tdsInstance.getReservingRoutes().get(routeToRemove)
                                    >= tpi.getRunTimeToTimingPoint()) {
                                tdsInstance.getReservingRoutes().remove(routeToRemove);
                            }
                        }
                        // Clearing times use the same cutoff as reservations, over a copy of the
                        // key set for the same reason.
                        for (Tds tdsToRemove:
                                new ArrayList<>(
                                        tdsInstance.getClearingTdss().keySet())) {
                            if (tdsInstance.getClearingTdss().get(tdsToRemove)
                                    >= tpi.getRunTimeToTimingPoint()) {
                                tdsInstance.getClearingTdss().remove(tdsToRemove);
                            }
                        }
                        /* End the TDS run time at the timing point. */
                        tdsInstance.setRunTime(tpi.getRunTimeToTimingPoint());
                        // Stops before the remove below so the matching timing point stays, now as
                        // the last one.
                        break;
                    }
                    // Only timing points after the match reach here and are removed.
                    timingPointIterator.remove();
                }
                break;
            }
            // The matching TDS instance never reaches here, so it is kept.
            cropped.add(tdsInstance);
            tdsInstanceIterator.remove();
        }

        return cropped;
    }

    /** A TDS instance as part of a particular driven route.
     * 
     */
    public class TdsInstance {
        /** The referenced TDS. */
        Tds tds;
        /** The run time through this TDS. */
        int runTime;
        /** The releasing condition for the TDS. */
        TdsReleasing releasing;
        /** Routes reserving this TDS, mapped to their reservation times. */
        Map<Route, Integer> reservingRoutes;
        /** The timing points within this TDS, in the order encountered. */
        List<TimingPointInstance> timingPoints;
        /** TDSs cleared by this TDS, mapped to their clearance times. */
        Map<Tds, Integer> clearingTdss;

        /**
         * Leaves every field null; the setters must fill them before stretch, copy or the stop
         * lookups are used.
         */
        TdsInstance() {
        }

        /**
         * The maps and list are stored as given, not copied; the private copy helper passes in new
         * ones.
         */
        TdsInstance(Tds tds,
                    int runTime, TdsReleasing releasing,
                    Map<Route, Integer> reservingRoutes,
                    List<TimingPointInstance> timingPoints,
                    Map<Tds, Integer> clearingTdss) {
            this.tds = tds;
            this.runTime = runTime;
            this.releasing = releasing;
            this.reservingRoutes = reservingRoutes;
            this.timingPoints = timingPoints;
            this.clearingTdss = clearingTdss;
        }

        /** Gets the referenced TDS.
         * 
         * @return The referenced TDS.
         */
        public Tds getTds() {
            return tds;
        }

        /** Sets the referenced TDS.
         * 
         * @param tds The referenced TDS.
         */
        public void setTds(Tds tds) {
            this.tds = tds;
        }

        /** Gets the run time through the referenced TDS.
         * 
         * @return The run time through the referenced TDS.
         */
        public int getRunTime() {
            return runTime;
        }

        /** Sets the run time through the referenced TDS.
         *
         * @param runTime The new run time on this TDS when
         *                it is traversed from start to end.
         */
        public void setRunTime(int runTime) {
            this.runTime = runTime;
        }

        /** Gets times of TDS clearing, arranged by the cleared TDSs.
         * 
         * @return The given clearance times.
         */
        public Map<Tds,Integer> getClearingTdss() {
            return clearingTdss;
        }

        /** Sets times of TDS clearing, arranged by the cleared TDSs.
         *
         * @param clearingTdss The TDSs that are cleared after traversing this TDS
         *                   with the given run times, respectively.
         */
        public void setClearingTdss(Map<Tds, Integer> clearingTdss) {
            this.clearingTdss = clearingTdss;
        }

        /** Gets the releasing method and the reference TDS for releasing.
         * 
         * @return The releasing method and the reference TDS for releasing.
         */
        public TdsReleasing getReleasing() {
            return releasing;
        }

        /** Sets the releasing method and the reference TDS for releasing.
         * 
         * @param releasing A new releasing method and reference TDS for releasing.
         */
        public void setReleasing(TdsReleasing releasing) {
            this.releasing = releasing;
        }

        /** Gets the routes reserving this TDS, along with their reservation
         * times.
         *
         * @return The given reservation times.
         */
        public Map<Route,Integer> getReservingRoutes() {
            return reservingRoutes;
        }

        /** Sets the routes reserving this TDS, along with their reservation
         * times.
         *
         * @param reservingRoutes The routes reserving this TDS,
         * along with their reservation times.
         */
        public void setReservingRoutes(Map<Route, Integer> reservingRoutes) {
            this.reservingRoutes = reservingRoutes;
        }

        /** Gets the timing points embedded into this TDS instance.
         *
         * @return The timing points embedded into this TDS instance.
         */
        public List<TimingPointInstance> getTimingPoints() {
            return timingPoints;
        }

        /** Sets the timing points embedded into this TDS instance.
         *
         * @param timingPoints The timing points embedded into this TDS instance.
         */
        public void setTimingPoints(List<TimingPointInstance> timingPoints) {
            this.timingPoints = timingPoints;
        }

        /** Gets the route instance embedding this TDS instance.
         *
         * @return The route instance embedding this TDS instance.
         */
        public RouteInstance getRouteInstance() {
            // The owner is fixed when the object is created and cannot be changed, even if the
            // instance is moved to another route instance's list.
            return RouteInstance.this;
        }

        @Override
        public String toString() {
            // Throws if no TDS has been set.
            return tds.getTdsId();
        }

        /** Computes the stops that lie within the time until which
         * the given route reserves this TDS instance.
         *
         * @param route A route reserving this TDS.
         * @return The stops that lie within the time until which
         * the given route reserves this TDS instance.
         * @throws MicroAggrModelException If the given route does not reserve this
         * TDS instance.
         */
        public List<TimingPointInstance> getStopsAffectingRouteReserve(Route route)
                throws MicroAggrModelException {
            // The key is checked first so the unboxing on the next lookup cannot fail with a null.
            if (!reservingRoutes.containsKey(route)) {
                throw new MicroAggrModelException(this
                        + " does not reserve route " + route);
            }

            List<TimingPointInstance> stops = new ArrayList<>();
            int routeReservingUntil = reservingRoutes.get(route);

            /* Add any stops that are encountered in the route. */
            for (TimingPointInstance tpi : timingPoints) {
                // Assumes timing points are sorted by run time; the first one past the reservation
                // time ends the scan, and one exactly at that time still counts.
                if (tpi.getRunTimeToTimingPoint() > routeReservingUntil) {
                    /* The next timing points already do not affect this route's
                       reservation time. */
                    break;
                }
                if (tpi.isStop()) {
                    stops.add(tpi);
                }
            }

            return stops;
        }

        /** Computes the list of stops that lie within the clearance time of
         * the given TDS.
         *
         * @param tds A TDS cleared by this TDS.
         * @return The list of stops that lie within the clearance time of the
         * given TDS.
         * @throws MicroAggrModelException If the TDS is not a
         * clearing TDS of this TDS.
         */
        public List<TimingPointInstance> getStopsAffectingTdsClearance(Tds tds)
                throws MicroAggrModelException {
            // The key is checked first so the unboxing below cannot fail with a null.
            if (!clearingTdss.containsKey(tds)) {
                throw new MicroAggrModelException(this + " does not clear TDS "
                        + tds);
            }

            List<TimingPointInstance> stops = new ArrayList<>();

            int tdsClearingUntil = clearingTdss.get(tds);

            /* Add any stops that are encountered in the route until the TDS was
               cleared. */
            for (TimingPointInstance tpi : timingPoints) {
                // Same sorted-order assumption and inclusive bound as for reservations.
                if (tpi.getRunTimeToTimingPoint() > tdsClearingUntil) {
                    /* The next timing points already do not affect this TDS's
                    clearance time. */
                    break;
                }
                if (tpi.isStop()) {
                    stops.add(tpi);
                }
            }

            return stops;
        }

        /* Use the default equals() and hashCode() implementations. */
        @Override
        public final boolean equals(Object o) {
            // Final and based on identity, so the identity lookups in this class cannot be changed
            // by a subclass.
            return super.equals(o);
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        /* --------------------------- OPERATIONS ON TDS INSTANCES --------------------------------*/

        /** Stretches the times of this TDS instance uniformly.
         *
         * <p>The run time, the reservation and clearing times and the timing
         * points become stretched.
         *
         * @param factor The stretching factor.
         */
        void stretch(double factor) {
            // With a start time of 0, every time above 0 is scaled and a time of 0 stays 0.
            stretchFromTime(0, factor);
        }

        /** Stretches the times of this TDS instance after a given timing point
         * uniformly.
         *
         * <p>The run time, the reservation and clearing times and the timing
         * points after the given timing point become stretched.</p>
         *
         * @param timingPoint The timing point after which to stretch.
         * @param factor The stretching factor beyond the given timing point.
         */
        void stretchFromTimingPoint(TimingPointInstance timingPoint, double factor) {
            // Reads the timing point's current run time; the timing point is meant to belong to
            // this TDS instance.
            stretchFromTime(timingPoint.runTimeToTimingPoint, factor);
        }

        /** Stretches the times of this TDS instance until a given timing point
         * uniformly.
         *
         * <p>Times up to the given timing point become stretched, while later
         * times keep their offset after it.</p>
         *
         * @param timingPoint The timing point until which to stretch.
         * @param factor The stretching factor until the given timing point.
         */
        void stretchUntilTimingPoint(TimingPointInstance timingPoint, double factor) {
            stretchUntilTime(timingPoint.runTimeToTimingPoint, factor);
        }

        /**
         * Example: with startTime 10, runTime 30 and factor 1.5, runTime becomes 10 + round(20 *
         * 1.5) = 40. A reservation at 10 stays 10 and one at 20 becomes 25.
         */
        private void stretchFromTime(int startTime, double factor) {
            /* We build new copies of the reservingRoutes and clearingTdss
               maps with entries of type <route, time given to reserve> and
               <tds, time given to clear>.
            */
            runTime = startTime + roundProduct(runTime - startTime, factor);

            // Fresh maps replace the old ones, so maps obtained earlier from getReservingRoutes or
            // getClearingTdss no longer show the changes.
            Map<Route, Integer> restructedReservation = new HashMap<>();

            for (Map.Entry<Route, Integer> restructRes : reservingRoutes.entrySet()) {
                int reservingRoute = restructRes.getValue();
                // The put here is repeated by the one below with the same value, so the result is
                // the same.
                if (restructRes.getValue() <= startTime) {
                    /* Before the start time, the entry stays unchanged. */
                    restructedReservation.put(restructRes.getKey(),
                            restructRes.getValue());
                } else {
                    /* Stretch ... */
                    reservingRoute = startTime + roundProduct(reservingRoute
                            - startTime, factor);
                }
                restructedReservation.put(restructRes.getKey(), reservingRoute);
            }

            reservingRoutes = restructedReservation;

            Map<Tds, Integer> restructedClearing = new HashMap<>();

            for (Map.Entry<Tds, Integer> restructRes : clearingTdss.entrySet()) {
                int clearingRoute = restructRes.getValue();
                if (restructRes.getValue() <= startTime) {
                    /* Before the start time, the entry stays unchanged. */
                    restructedClearing.put(restructRes.getKey(),
                            restructRes.getValue());
                } else {
                    /* Stretch ... */
                    clearingRoute = startTime + roundProduct(clearingRoute
                            - startTime, factor);
                }
                restructedClearing.put(restructRes.getKey(), clearingRoute);
            }

            clearingTdss = restructedClearing;

            /* Also stretch timing points according to the factor beyond
               the start time. */
            for (TimingPointInstance timingPoint : timingPoints) {
                /* Only timing points after the start time are stretched. */
                if (timingPoint.runTimeToTimingPoint > startTime) {
                    // Timing points are changed where they are, not replaced, so the same objects
                    // stay in the list.
                    timingPoint.runTimeToTimingPoint = startTime
                            + roundProduct(timingPoint.runTimeToTimingPoint -
                            startTime, factor);
                }
            }
        }

        /**
         * Example: endTime 10, runTime 30, factor 2: timeToReduce is 20, so runTime becomes 20 +
         * round(10 * 2) = 40, and only the part up to endTime is scaled.
         */
        private void stretchUntilTime(int endTime, double factor) {
            /* Times up to the end time are scaled by the factor; later times
               keep their offset after the scaled end time.
            */
            int timeToReduce = runTime - endTime;
            runTime = timeToReduce + roundProduct(runTime - timeToReduce, factor);

            Map<Route, Integer> restructedReservation = new HashMap<>();

            for (Map.Entry<Route, Integer> restructRes : reservingRoutes.entrySet()) {
                int reservingRoute = restructRes.getValue();
                // A time at or below endTime is scaled from 0, so a time of 0 becomes 1 because of
                // roundProduct's floor.
                if (restructRes.getValue() <= endTime) {
                    /* Before the end time, the entry is scaled. */
                    reservingRoute = roundProduct(reservingRoute, factor);
                } else {
                    /* Stretch, leaving an offset relative to the end time. */
                    int preserveOffset = reservingRoute - endTime;
                    // Example with endTime 10 and factor 2: a time of 25 keeps its offset 15 after
                    // the end and becomes 15 + round(10 * 2) = 35.
                    reservingRoute = preserveOffset + roundProduct(reservingRoute
                            - preserveOffset, factor);
                }
                restructedReservation.put(restructRes.getKey(), reservingRoute);
            }

            reservingRoutes = restructedReservation;

            Map<Tds, Integer> restructedClearing = new HashMap<>();

            for (Map.Entry<Tds, Integer> restructRes : clearingTdss.entrySet()) {
                int clearingRoute = restructRes.getValue();
                if (restructRes.getValue() <= endTime) {
                    /* Before the end time, the entry is scaled. */
                    clearingRoute = roundProduct(clearingRoute, factor);
                } else {
                    /* Stretch, leaving an offset relative to the end time. */
                    int preserveOffset = clearingRoute - endTime;
                    clearingRoute = preserveOffset + roundProduct(clearingRoute
                            - preserveOffset, factor);
                }
                restructedClearing.put(restructRes.getKey(), clearingRoute);
            }

            clearingTdss = restructedClearing;

            /* Also stretch/shrink timing points according to the factor until
               the end time. */
            for (TimingPointInstance timingPoint : timingPoints) {
                // Timing points use the same two cases as the maps, so their order against
                // reservation and clearing times is kept.
                if (timingPoint.runTimeToTimingPoint <= endTime) {
                    /* Timing points up to the end time are scaled. */
                    timingPoint.runTimeToTimingPoint = roundProduct(timingPoint.runTimeToTimingPoint,
                            factor);

                } else {
                    /* Stretch the timing point, leaving an offset relative to the
                       end time. */
                    int preserveOffset = timingPoint.runTimeToTimingPoint - endTime;
                    timingPoint.runTimeToTimingPoint = preserveOffset
                            + roundProduct(timingPoint.runTimeToTimingPoint
                            - preserveOffset, factor);
                }
            }
        }
    }

    /** A timing point instance as it is embedded in a particular driven route.
     *
     */
    public class TimingPointInstance {
        /** The referenced location.*/
        private String locationId;
        /** The referenced track.*/
        private String trackId;
        /** The time it takes to encounter this timing point, measured
         * from the beginning of the TDS. */
        int runTimeToTimingPoint;
        /** How the timing point is performed along the route.*/
        private LocationTiming locationTiming;

        /**
         * Creating timing point instances needs an owning RouteInstance object.
         */
        private TimingPointInstance(String locationId, String trackId,
                                    int runTimeToTimingPoint,
                                    LocationTiming locationTiming) {
            this.locationId = locationId;
            this.trackId = trackId;
            this.runTimeToTimingPoint = runTimeToTimingPoint;
            this.locationTiming = locationTiming;
        }

        /**
         * The location timing is copied, so changing it on the copy leaves the original alone; the
         * ID strings are shared.
         */
        TimingPointInstance(TimingPointInstance tpi) {
            this(tpi.locationId, tpi.trackId, tpi.runTimeToTimingPoint,
                    tpi.locationTiming.copy());
        }

        public TimingPointInstance() {
        }

        /** Gets the referenced location.
         *
         * @return The referenced location.
         */
        public String getLocationId() {
            return locationId;
        }

        /** Sets the referenced location.
         *
         * @param locationId A new referenced location.
         */
        public void setLocationId(String locationId) {
            this.locationId = locationId;
        }

        /** Gets the referenced track.
         *
         * @return The referenced track.
         */
        public String getTrackId() {
            return trackId;
        }

        /** Sets the referenced track.
         *
         * @param trackId A new referenced track.
         */
        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        /** Gets the run time until the timing point is performed.
         *
         * @return The run time until the timing point is performed.
         */
        public int getRunTimeToTimingPoint() {
            return runTimeToTimingPoint;
        }

        /** Sets the run time until the timing point is performed.
         *
         * @param runTimeToTimingPoint The new run time until the timing point
         *                         is performed.
         */
        public void setRunTimeToTimingPoint(int runTimeToTimingPoint) {
            this.runTimeToTimingPoint = runTimeToTimingPoint;
        }

        /** Gets whether this instance represents a stop, as such.
         *
         * @return {@code true} if this instance represents a stop, {@code false}
         * otherwise.
         */
        public boolean isStop() {
            // Throws if no location timing has been set.
            return locationTiming.isStop();
        }

        /** Gets the method of performing this timing point.
         *
         * @return The method of performing this timing point.
         */
        public LocationTiming getLocationTiming() {
            return locationTiming;
        }

        /** Sets the method of performing this timing point.
         *
         * @param locationTiming A new method of performing this timing point.
         */
        public void setLocationTiming(LocationTiming locationTiming) {
            this.locationTiming = locationTiming;
        }

        /* Use the default equals() and hashCode() implementations. */
        @Override
        public final boolean equals(Object o) {
            // Final and based on identity, which is what the equals checks in both retain methods
            // depend on.
            return super.equals(o);
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return locationId;
        }
    }
}
