/*
 * Changes a Train in place: it cuts the journey before or after a given passage, and it stretches
 * run times between two timing points. Cutting the start moves the base time so that the times
 * kept stay as they were. Cutting either end drops route instances and then fixes the clearing
 * TDSs, the reserved routes and, for the end, the releasing rules, so that what the kept journey
 * occupies and frees still agrees with the cut. The stretch-to-arrival method repeats bounded
 * factor stretches until the arrival time at the end point is within a tolerance of the target.
 */
package com.cyrilia.microaggr.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.cyrilia.microaggr.model.RouteInstance.TdsInstance;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;

public class TrainEditor {

    private static final Logger logger = LoggerFactory.getLogger(TrainEditor.class.getName());

    private final Train train;

    public TrainEditor(Train train) {
        this.train = train;
    }
    
    /**
     * Retains only the journey from a given location
     */
    public void retainFromLocation(String locationId) {
        // Takes the first passage of the location, while retainUntilLocation takes the last one,
        // so on a train that visits the location twice each cut keeps as much journey as it can.
        int passageIndex = this.train.getTimingPoints().stream()
                .map(TimingPointInstance::getLocationId).collect(Collectors.toList())
                .indexOf(locationId);
        if (passageIndex >= 0) {
            this.retainFromPassage(passageIndex);
        } else {
            logger.warn("Location {} not found in train {}", locationId, this.train.getTrainId());
        }
    }

    /**
     * Retains only the journey from a given passage index
     */
    public void retainFromPassage(int passageIndex) {
        // The get throws IndexOutOfBoundsException for an index outside the passage list.
        TimingPointInstance fromTimingPoint = this.train.getTimingPoints().get(passageIndex);
        // 1. let's modify the base time
        int baseTime = this.train.getBaseTime();
        // Sums the same way as Train.getArrivalTime, so the new base time equals the old arrival
        // at the cut point. Example: baseTime 100, a whole TDS with run time 60 and no stops, then
        // run time 15 to the point gives 175.
        boolean found = false;
        for (RouteInstance routeInstance : this.train.getRouteInstances()) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                for (TimingPointInstance tp : tdsInstance.getTimingPoints()) {
                    if (tp.equals(fromTimingPoint)) {
                        baseTime += tp.getRunTimeToTimingPoint();
                        found = true;
                        break;
                    } else {
                        baseTime += tp.getLocationTiming().getStopTime();
                    }
                }
                if (!found) {
                    baseTime += tdsInstance.getRunTime();
                } else {
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // If the point is not matched, nothing is changed, not even the base time.
        if (!found) {
            return;
        }
        this.train.setBaseTime(baseTime);
        // 2. remove clearing informations about the previous TdsInstances
        List<Tds> riddingTdss = new LinkedList<>();
        boolean before = true;
        ListIterator<RouteInstance> routeInstancesIter = this.train.getRouteInstances().listIterator();
        while (routeInstancesIter.hasNext()) {
            RouteInstance routeInstance = routeInstancesIter.next();
            // In the route holding the cut point, the TDS instances that retainFromTimingPoint
            // returns are counted like those of earlier routes.
            if (routeInstance.getTimingPointInstances().stream().anyMatch(tp -> tp.equals(fromTimingPoint))) {
                for (TdsInstance tdsInstance : routeInstance.retainFromTimingPoint(fromTimingPoint)) {
                    riddingTdss.add(tdsInstance.getTds());
                    riddingTdss.removeAll(tdsInstance.getClearingTdss().keySet());
                }
                before = false;
            }
            // Routes before the cut are counted and removed. From the cut route on, clearing
            // entries for the still-occupied TDSs are deleted, because the kept journey never
            // enters those TDSs itself; the walk stops once none are left.
            if (before) {
                for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                    riddingTdss.add(tdsInstance.getTds());
                    riddingTdss.removeAll(tdsInstance.getClearingTdss().keySet());
                }
                routeInstancesIter.remove();
            } else {
                for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                    List<Tds> riddingTdssToRemove = tdsInstance.getClearingTdss().keySet().stream()
                            .filter(riddingTdss::contains)
                            .collect(Collectors.toList());
                    riddingTdss.removeAll(riddingTdssToRemove);
                    riddingTdssToRemove.forEach(tds -> tdsInstance.getClearingTdss().remove(tds));
                }
                if (riddingTdss.isEmpty()) {
                    break;
                }
            }
        }
        // 3. redefine reserved routes
        List<Route> reservingRoutes = new LinkedList<>();
        ListIterator<RouteInstance> routeInstancesIterReverse = this.train.getRouteInstances().listIterator(this.train.getRouteInstances().size());
        while (routeInstancesIterReverse.hasPrevious()) {
            RouteInstance routeInstance = routeInstancesIterReverse.previous();
            reservingRoutes.add(routeInstance.getRoute());
            routeInstance.getTdsInstances().forEach(tdsInstance -> reservingRoutes.removeAll(tdsInstance.getReservingRoutes().keySet()));
        }
        // These routes are reserved at once by the first kept TDS instance, with offset 0.
        reservingRoutes.forEach(
                reservingRoute -> this.train.getRouteInstances().get(0).getTdsInstances().get(0).getReservingRoutes().put(reservingRoute, 0)
        );
    }

    /**
     * Retains only the journey until a given location
     */
    public void retainUntilLocation(String locationId) {
        int passageIndex = this.train.getTimingPoints().stream()
                .map(TimingPointInstance::getLocationId).collect(Collectors.toList())
                .lastIndexOf(locationId);
        if (passageIndex >= 0) {
            this.retainUntilPassage(passageIndex);
        } else {
            logger.warn("Location {} not found in train {}", locationId, this.train.getTrainId());
        }
    }

    /**
     * Retains only the journey until a given passage index
     */
    public void retainUntilPassage(int passageIndex) {
        // The get throws IndexOutOfBoundsException for an index outside the passage list.
        TimingPointInstance untilTimingPoint = this.train.getTimingPoints().get(passageIndex);
        // 1. remove all laters RouteInstance
        ListIterator<RouteInstance> routeInstancesIterReverse = this.train.getRouteInstances().listIterator(this.train.getRouteInstances().size());
        while (routeInstancesIterReverse.hasPrevious()) {
            RouteInstance routeInstance = routeInstancesIterReverse.previous();
            if (routeInstance.getTimingPointInstances().stream().anyMatch(tp -> tp.equals(untilTimingPoint))) {
                routeInstance.retainUntilTimingPoint(untilTimingPoint);
                break;
            } else {
                routeInstancesIterReverse.remove();
            }
        }
        // 2. retrieve riding and reserved TDSs at the timing point
        List<Route> reservingRoutes = new LinkedList<>();
        List<Tds> riddingTdss = new LinkedList<>();
        for (RouteInstance routeInstance : this.train.getRouteInstances()) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                riddingTdss.add(tdsInstance.getTds());
                riddingTdss.removeAll(tdsInstance.getClearingTdss().keySet());
                reservingRoutes.addAll(tdsInstance.getReservingRoutes().keySet());
            }
            reservingRoutes.remove(routeInstance.getRoute());
        }
        // 3. redefine reserved routes
        List<TdsInstance> tdsInstances = this.train.getTdsInstancesAsList();
        // From the end backwards, each pending route's reservation is removed from the latest TDS
        // instance that holds it. A non-null value from remove shows that the map held the route,
        // and that route then drops from the pending list.
        ListIterator<TdsInstance> tdsInstancesIterReverse = tdsInstances.listIterator(tdsInstances.size());
        while (tdsInstancesIterReverse.hasPrevious()) {
            TdsInstance tdsInstance = tdsInstancesIterReverse.previous();
            Iterator<Route> reservingRoutesIter = reservingRoutes.iterator();
            while (reservingRoutesIter.hasNext()) {
                Route reservingRoute = reservingRoutesIter.next();
                if (Objects.nonNull(tdsInstance.getReservingRoutes().remove(reservingRoute))) {
                    reservingRoutesIter.remove();
                }
            }
            if (reservingRoutes.isEmpty()) {
                break;
            }
        }
        // 4. redefine ridding TDSs
        TdsInstance lastTdsInstance = tdsInstances.get(this.train.getTdsInstancesAsList().size() - 1);
        int lastTimingPointRunTime = lastTdsInstance.getTimingPoints().get(lastTdsInstance.getTimingPoints().size() - 1).getRunTimeToTimingPoint();
        riddingTdss.forEach(riddingTds -> lastTdsInstance.getClearingTdss().put(riddingTds, lastTimingPointRunTime));
        // 5. redefine releasing of TdsInstances whose reference TDS is no longer ahead in the train
        List<TdsInstance> tdsInstancesWithoutReferenceTds = new ArrayList<>();
        // j starts at i, so an instance whose reference TDS is its own TDS still counts as
        // referenced. Only a reference TDS at or after the instance keeps its releasing rule.
        for (int i = 0; i < tdsInstances.size(); i++) {
            boolean tdsReferencedByOtherTdsInstances = false;
            for (int j = i; j < tdsInstances.size(); j++) {
                if (tdsInstances.get(j).getTds().equals(tdsInstances.get(i).getReleasing().getReferenceTds())) {
                    tdsReferencedByOtherTdsInstances = true;
                    break;
                }
            }
            if (!tdsReferencedByOtherTdsInstances) {
                tdsInstancesWithoutReferenceTds.add(tdsInstances.get(i));
            }
        }
        for (TdsInstance tdsInstance : tdsInstancesWithoutReferenceTds) {
            // With no reference TDS ahead, the last instance is released after its own clearing,
            // and any other is released with the following TDS, both with offset 0.
            if (tdsInstance.equals(lastTdsInstance)) {
                tdsInstance.setReleasing(TdsReleasing.afterClearing(tdsInstance.getTds(), 0));
            } else {
                // released together with the following TDS
                tdsInstance.setReleasing(TdsReleasing.withFollowingTds(tdsInstance.getTds(), 0));
            }
        }

    }

    // ---- STRETCHING BY FACTOR ---------------------------------------------------------

    public void stretchBetweenTimingPointsByFactor(TimingPointInstance fromTimingPoint, TimingPointInstance untilTimingPoint, double factor) {
        // The instance holding fromTimingPoint is stretched from that point, the one holding
        // untilTimingPoint up to that point (and the loop stops), and every instance in between is
        // stretched whole. When both points are in one instance, both partial stretches are
        // applied to it. If fromTimingPoint is not found, nothing is changed.
        boolean from = false;
        for (TdsInstance tdsInstance : this.train.getTdsInstancesAsList()) {
            if (tdsInstance.getTimingPoints().contains(fromTimingPoint)) {
                from = true;
                tdsInstance.stretchFromTimingPoint(fromTimingPoint, factor);
                // we don't break, we need to check untilTimingPoint in the same tdsInstance as well
            }
            if (from && tdsInstance.getTimingPoints().contains(untilTimingPoint)) {
                tdsInstance.stretchUntilTimingPoint(untilTimingPoint, factor);
                break;
            } else if (from
                    && !tdsInstance.getTimingPoints().contains(fromTimingPoint) && !tdsInstance.getTimingPoints().contains(untilTimingPoint)) {
                tdsInstance.stretch(factor);
            }
        }
    }

    public void stretchBetweenLocationsByFactor(String fromLocationId, String toLocationId, double factor) throws MicroAggrModelException {
        // Uses the first passage at each location and throws MicroAggrModelException if either
        // location has none.
        this.stretchBetweenTimingPointsByFactor(
                this.train.getTimingPoints().stream()
                        .filter(tp -> tp.getLocationId().equals(fromLocationId))
                        .findFirst()
                        .orElseThrow(() -> new MicroAggrModelException("Impossible to retrieve a timing point with location Id " + fromLocationId)),
                this.train.getTimingPoints().stream()
                        .filter(tp -> tp.getLocationId().equals(toLocationId))
                        .findFirst()
                        .orElseThrow(() -> new MicroAggrModelException("Impossible to retrieve a timing point with location Id " + toLocationId)),
                factor
        );
    }

    void stretchBetweenTimingPointsToArrival(TimingPointInstance fromTimingPoint, TimingPointInstance untilTimingPoint, int targetArrivalRelTime, int tolerance) {
        int attempts = 0;
        int maxAttempts = 100;

        // Each pass scales the span from departure at the start point to arrival at the end point
        // by target span over current span. Example: departure 100, arrival 400 and target 460
        // give a span of 300 and a factor of 360/300 = 1.2, clamped to 1.15.
        while (Math.abs(this.train.getArrivalTime(untilTimingPoint) - targetArrivalRelTime) > tolerance) {
            int currentArrivalRelTime = this.train.getArrivalTime(untilTimingPoint);
            int currentTimeSpan = currentArrivalRelTime - this.train.getDepartureTime(fromTimingPoint);
            double calculatedFactor = ((double) currentTimeSpan + (targetArrivalRelTime - currentArrivalRelTime)) / currentTimeSpan;

            // Clamping to [0.85, 1.15] spreads large corrections over several passes.
            double factor = Math.max(Math.min(calculatedFactor, 1.15), 0.85);

            this.train.stretchBetweenTimingPointsByFactor(fromTimingPoint, untilTimingPoint, factor);

            // Stops after 100 passes even if the arrival is still out of tolerance.
            attempts++;
            if (attempts >= maxAttempts) {
                break;
            }
        }

        // The leftover difference, with the tolerance and the number of passes, is logged at warn
        // level in every case.
        int diff = this.train.getArrivalTime(untilTimingPoint) - targetArrivalRelTime;

        logger.warn("{}, {}->{}:  {}  /  {} ({})", this.train.getTrainId(), fromTimingPoint.getLocationId(), untilTimingPoint.getLocationId(), diff, tolerance, attempts);

        if (attempts >= maxAttempts) {
            int breakpoint = 0;
        }
    }

}
