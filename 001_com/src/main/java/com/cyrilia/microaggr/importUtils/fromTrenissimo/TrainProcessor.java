package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import com.cyrilia.microaggr.model.LocationTiming;
import com.cyrilia.microaggr.model.MAInfrastructure;
import com.cyrilia.microaggr.model.MicroAggrModelException;
import com.cyrilia.microaggr.model.Route;
import com.cyrilia.microaggr.model.RouteInstance;
import com.cyrilia.microaggr.model.RouteInstance.TdsInstance;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;
import com.cyrilia.microaggr.model.Tds;
import com.cyrilia.microaggr.model.TdsReleasing;
import com.cyrilia.microaggr.model.Train;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Builds a {@link Train} from the data of a {@link TrainParser}
 */
class TrainProcessor {

    private final String trainId;

    private final List<ImportedRoute> importedRoutes;
    private final List<ImportedOccupation> tdsOccupations;
    private final List<ImportedOccupation> overlaps;

    private final MAInfrastructure infra;

    private TrainProcessor(String trainId,
            List<ImportedRoute> importedRoutes,
            List<ImportedOccupation> tdsOccupations, List<ImportedOccupation> overlaps,
            MAInfrastructure infra) {
        this.trainId = trainId;
        this.importedRoutes = importedRoutes;
        this.tdsOccupations = tdsOccupations;
        this.overlaps = overlaps;
        this.infra = infra;
    }

    static TrainProcessor fromTrainParser(TrainParser parser, MAInfrastructure infrastructure) {
        return new TrainProcessor(parser.getTrainId(), parser.getImportedRoutes(),
                parser.getTdsOccupations(), parser.getOverlaps(), infrastructure);
    }

    /**
     * @return Usable {@link Train} object
     * @throws TrenissimoParserException thrown if the imported data is invalid, for instance if a tds
     *     is not cleared or a route is not reserved by any tds instance
     */
    Train getTrain() throws TrenissimoParserException, MicroAggrModelException {
        Train train = buildTrain();
        checkTdsClearance(train);
        checkRouteReservation(train);
        return train;
    }

    private Train buildTrain() throws TrenissimoParserException, MicroAggrModelException {
        List<RouteInstance> routeInstances = new ArrayList<>();
        // The earliest TDS occupation time becomes the train's base time; an empty occupation list
        // throws IndexOutOfBoundsException here.
        int baseTime = tdsOccupations.get(0).getOccupyTime();

        // helper map matching indices of imported routes to the tds instances within which they are reserved
        Map<Integer, TdsInstance> reservingTdsByRoute = new HashMap<>();

        // parse all route instances
        for (int importedRouteIdx = 0; importedRouteIdx < importedRoutes.size(); importedRouteIdx++) {
            ImportedRoute importedRoute = importedRoutes.get(importedRouteIdx);
            // create route instance
            Route route = infra.getRoutes().get(importedRoute.getRouteUniqueId());
            RouteInstance routeInstance = new RouteInstance();
            routeInstance.setRoute(route);
            List<TdsInstance> tdsInstances = new ArrayList<>();
            for (ImportedOccupation occupation : importedRoute.getOccupations()) {
                TdsInstance tdsInstance = routeInstance.createTdsInstance();
                // set TDS
                tdsInstance.setTds(infra.getTdss().get(occupation.getTdsId()));
                // move to last following occupation
                ImportedOccupation lastOccupation = occupation;
                // Following occupations that unlock at the same instant are released together, so
                // the chain is walked to its last member to find which TDS actually triggers the
                // release.
                while (lastOccupation.hasNextOccupation() &&
                        lastOccupation.getNextOccupation().getUnlockTime() == occupation.getUnlockTime()) {
                    lastOccupation = lastOccupation.getNextOccupation();
                }
               // set Releasing type
                tdsInstance.setReleasing(lastOccupation.equals(occupation) ?
                        TdsReleasing.afterClearing(infra.getTdss().get(lastOccupation.getTdsId()),
                                lastOccupation.getUnlockTime() - lastOccupation.getFreeTime()) :
                        TdsReleasing.withFollowingTds(infra.getTdss().get(lastOccupation.getTdsId()),
                                lastOccupation.getUnlockTime() - lastOccupation.getFreeTime()));
                // set run time
                tdsInstance.setRunTime(occupation.getRunTime());
                // add timing points
                List<TimingPointInstance> timingPoints = new ArrayList<>();
                int cumulativeStop = 0;
                for (ImportedTimetableEntry entry : occupation.getTimetableEntries()) {
                    // Run time excludes earlier dwell times, for example occupy 100, arrival 160
                    // and an earlier 20 s stop give 160 - 100 - 20 = 40. Pass points with no
                    // arrival use their departure time.
                    int runTimeToPoint = (Objects.nonNull(entry.getArrivalTime()) ? entry.getArrivalTime() : entry.getDepartureTime())
                            - occupation.getOccupyTime() - cumulativeStop;
                    TimingPointInstance timingPoint = routeInstance.new TimingPointInstance();
                    timingPoint.setRunTimeToTimingPoint(runTimeToPoint);
                    timingPoint.setLocationId(entry.getStationId());
                    timingPoint.setTrackId(entry.getTrackId());
                    // Stop time is added after computing this point's run time, so a point's own
                    // dwell is not subtracted from itself.
                    cumulativeStop += entry.getStopTime();
                    // add timing point
                    timingPoints.add(timingPoint);
                    // add location timing
                    LocationTiming timing;
                    if (entry.isStop()) {
                        timing = LocationTiming.stop();
                        timing.setStopTime(entry.getStopTime());
                    } else {
                        timing = LocationTiming.pass();
                    }
                    timingPoint.setLocationTiming(timing);
                }
                // set timing points
                tdsInstance.setTimingPoints(timingPoints);
                // add clearing tdss
                Map<Tds, Integer> clearingTdss = new HashMap<>();
                // Searches backwards from this occupation in the global list, which assumes
                // tdsOccupations is ordered by time and contains this same occupation object.
                for (int i = tdsOccupations.indexOf(occupation); i >= 0; i--) {
                    ImportedOccupation possibleClearingTds = tdsOccupations.get(i);
                    // stop search if previously checked tds is out of bounds of the actual occupation
                    if (possibleClearingTds.getFreeTime() < occupation.getOccupyTime()) {
                        break;
                    }
                    if (occupation.getOccupyTime() <= possibleClearingTds.getFreeTime() &&
                            possibleClearingTds.getFreeTime() <= occupation.getHeadOutTime()) {
                        // Clearing time is relative to occupy time and excludes dwells already
                        // completed when the other TDS becomes free, in the same way as run times
                        // to timing points.
                        int clearTime = possibleClearingTds.getFreeTime() - occupation.getOccupyTime();
                        for (ImportedTimetableEntry entry : occupation.getTimetableEntries()) {
                            if (entry.getDepartureThenArrival() <= possibleClearingTds.getFreeTime()) {
                                clearTime -= entry.getStopTime();
                            }
                        }
                        clearingTdss.put(infra.getTdss().get(possibleClearingTds.getTdsId()), clearTime);
                    }
                }
                tdsInstance.setClearingTdss(clearingTdss);
                // add reserving routes
                Map<Route, Integer> reservingRoutes = new HashMap<>();
                // Only this and later routes are checked, and the search stops at the first route
                // locked after head-out, so routes must be ordered by lock time.
                for (int reservedRouteIdx = importedRouteIdx; reservedRouteIdx < importedRoutes.size(); reservedRouteIdx++) {
                    ImportedRoute reservedRoute = importedRoutes.get(reservedRouteIdx);
                    int lockTime = reservedRoute.getLockTime();
                    // stop search if previously checked route is out of bounds of the actual occupation
                    if (lockTime > occupation.getHeadOutTime()) {
                        break;
                    }
                    if (occupation.getOccupyTime() <= lockTime && lockTime <= occupation.getHeadOutTime()) {
                        int reserveTime = lockTime - occupation.getOccupyTime();
                        for (ImportedTimetableEntry entry : occupation.getTimetableEntries()) {
                            // When the lock happens during a stop, only the part of the dwell
                            // already spent is subtracted. For example, with a 60 s stop departing
                            // at 300 and a lock at 280, 60 - 20 = 40 is removed.
                            if (entry.getArrivalThenDeparture() <= lockTime && lockTime <= entry.getDepartureThenArrival()) {
                                // reduce reservation of arrival of this stop
                                reserveTime -= entry.getStopTime() - (entry.getDepartureThenArrival() - lockTime);
                            } else if (entry.getDepartureThenArrival() < lockTime) {
                                // dwell completed before the lock
                                reserveTime -= entry.getStopTime();
                            }
                        }
                        // throw exception for negative reservation times
                        if (reserveTime < 0) {
                            throw new TrenissimoParserException("Train " + trainId + ": negative reservation time!");
                        }
                        // add route and resolve if there is a conflicting reservation for the same route
                        Route reserverRoute = infra.getRoutes().get(reservedRoute.getRouteUniqueId());
                        // A route reserved within its own first TDS is recorded only once. A later
                        // TDS of the same route cannot overwrite that record.
                        if (reservedRouteIdx == importedRouteIdx) {
                            if (!reservingTdsByRoute.containsKey(reservedRouteIdx)) {
                                // if this reserved route has no reservations previously, add it to the same route
                                reservingRoutes.put(reserverRoute, reserveTime);
                                // mark as already reserved TdsInstance
                                reservingTdsByRoute.put(reservedRouteIdx, tdsInstance);
                            }
                        } else {
                            // if this reserved route has already a reservation (determined by the map), 
                            // delete the previous reservation, as only the most one right is the actual reservation
                            if (reservingTdsByRoute.containsKey(reservedRouteIdx)) {
                                reservingTdsByRoute.get(reservedRouteIdx).getReservingRoutes()
                                        .remove(reserverRoute);
                            }
                            // add reservation
                            reservingRoutes.put(reserverRoute, reserveTime);
                            reservingTdsByRoute.put(reservedRouteIdx, tdsInstance);
                        }
                    }
                }
                tdsInstance.setReservingRoutes(reservingRoutes);
                
                tdsInstances.add(tdsInstance);
            }
            routeInstance.setTdsInstances(tdsInstances);
            routeInstances.add(routeInstance);
        }

        Train train = new Train(trainId, routeInstances);
        train.setBaseTime(baseTime);

        return train;
    }

    /**
     * Each TDS instance must be cleared by itself or by a later instance listing its TDS as
     * clearing. Each clearing instance can be used once per TDS.
     */
    private void checkTdsClearance(Train train) throws TrenissimoParserException {
        // clear all tds occupations which are occupied by the clearing tdss
        Map<Integer, Set<Tds>> clearedBy = new HashMap<>();
        List<TdsInstance> tdsInstancesAsList = train.getTdsInstancesAsList();

        for (int i = 0; i < tdsInstancesAsList.size(); i++) {
            boolean isCleared = false;
            // search for tds necessary to clear this import
            for (int j = i; j < tdsInstancesAsList.size(); j++) {
                if (tdsInstancesAsList.get(j).getClearingTdss().containsKey(tdsInstancesAsList.get(i).getTds())
                        // and depicts, that the clearing tds is not already used
                        && !clearedBy.getOrDefault(j, Collections.emptySet()).contains(tdsInstancesAsList.get(i).getTds())) {
                    isCleared = true;
                    // occupy clearing tds
                    clearedBy.put(j, new HashSet<>(Arrays.asList(tdsInstancesAsList.get(i).getTds())));
                    break;
                }
            }
            if (!isCleared) {
                throw new TrenissimoParserException("Train " + trainId + ": no tds clearing tds "
                        + tdsInstancesAsList.get(i) + " (" + i + ")");
            }
        }
    }

    /**
     * Walks the routes and TDS instances in order with one shared cursor, so each route must be
     * reserved at or after the TDS that reserved the previous route.
     */
    private void checkRouteReservation(Train train) throws TrenissimoParserException {
        // list of tds instances
        List<TdsInstance> tdsInstances = train.getTdsInstancesAsList();
        // routes already taken per tds instance index
        Map<Integer, Set<Route>> clearedBy = new HashMap<>();
        // track position in tds instances
        int tdsIdx = 0;
        // route counter, used in the error message
        int routeIdx = 0;
        // assert that every route is reserved
        for (RouteInstance instance : train.getRouteInstances()) {
            boolean hasTdsReserved = false;
            // The cursor is not advanced on a match, so consecutive routes may be reserved by the
            // same TDS instance. clearedBy is never filled in this method.
            while (tdsIdx < tdsInstances.size()) {
                if (tdsInstances.get(tdsIdx).getReservingRoutes().containsKey(instance.getRoute())
                        && !clearedBy.getOrDefault(tdsIdx, Collections.emptySet()).contains(instance.getRoute())) {
                    hasTdsReserved = true;
                    break;
                }
                // increment tds idx
                tdsIdx++;
            }
            
            if (!hasTdsReserved) {
                throw new TrenissimoParserException("Train " + trainId + ": no tds reserving route "
                        + instance.getRoute().getRouteId() + " (" + routeIdx + ")");
            }
            routeIdx++;
        }
    }

}
