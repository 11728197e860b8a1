/*
 * Holds a train as an ordered list of route instances, each made of TDS instances that hold timing
 * points, and derives arrival and departure times from that order. Every time is measured from
 * baseTime by adding, in journey order, TDS run times, the run time to a point inside its TDS, and
 * the stop times of the points passed. Truncating and stretching are handed to a new TrainEditor,
 * which changes this train's own route instance list and the instances in it. The list itself is
 * shared by getRouteInstances, withId and the editor, while copy gives independent route
 * instances.
 */
package com.cyrilia.microaggr.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.cyrilia.microaggr.model.RouteInstance.TdsInstance;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;

public class Train {

    /**
     * Color given by the public constructor.
     */
    private static final Color DEFAULT_TRAIN_COLOR = Color.DARK_GRAY;

    private final String trainId;
    private Journey journey;
    /**
     * Offset added to every computed arrival time; shift and the retain-from operations move it.
     */
    private int baseTime = 0;
    /**
     * Held and returned by reference, so removals done through getRouteInstances, as TrainEditor
     * does, change this train.
     */
    private final List<RouteInstance> routeInstances;
    private Color color = DEFAULT_TRAIN_COLOR;


    /**
     * Full constructor used by the public one, withId and copy.
     */
    private Train(String trainId, Journey journey, int baseTime, List<RouteInstance> routeInstances, Color color) {
        this.trainId = trainId;
        this.journey = journey;
        this.baseTime = baseTime;
        this.routeInstances = routeInstances;
        this.color = color;
    }

    public Train(String trainId, List<RouteInstance> routeInstances) {
        // The journey starts as null and the base time as zero.
        this(trainId, null, 0, routeInstances, DEFAULT_TRAIN_COLOR);
    }

    /*
        GETTERS AND SETTERS
    */

    public String getTrainId() {
        return this.trainId;
    }

    public Journey getJourney() {
        return this.journey;
    }

    public List<RouteInstance> getRouteInstances() {
        return this.routeInstances;
    }

    /**
     * Keeps the journey order of getTimingPoints, one entry per passage.
     */
    public List<LocationTiming> getLocationTimings() {
        return this.getTimingPoints().stream()
                .map(TimingPointInstance::getLocationTiming)
                .collect(Collectors.toList());
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getBaseTime() {
        return this.baseTime;
    }

    public void setBaseTime(int baseTime) {
        this.baseTime = baseTime;
    }

    /**
     * Builds a new list on each call, so adding to it leaves the train as it is, but the TDS
     * instances in it are the train's own.
     */
    public List<TdsInstance> getTdsInstancesAsList() {
        List<TdsInstance> tdsInstances = new ArrayList<>();
        this.routeInstances.forEach(routeInstance -> tdsInstances.addAll(routeInstance.getTdsInstances()));
        return tdsInstances;
    }


    /*
        OTHER METHODS
    */

    @Override
    public String toString() {
        return trainId;
    }

    /**
     * Order is route instance, then TDS instance, then timing point; an index into this list is
     * the passage index taken by retainFromPassage and retainUntilPassage.
     */
    public List<TimingPointInstance> getTimingPoints() {
        List<TimingPointInstance> timingPoints = new ArrayList<>();
        for (RouteInstance routeInstance : routeInstances) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                timingPoints.addAll(tdsInstance.getTimingPoints());
            }
        }
        return timingPoints;
    }

    /**
     * Shares the route instance list and its instances with this train, so edits through either
     * train show in both; copy does not share them.
     */
    Train withId(String trainId) {
        return new Train(trainId, this.journey, this.baseTime, this.routeInstances, this.color);
    }

    /**
     * Changes this train and returns it, unlike withId, which builds a new one.
     */
    public Train withColor(Color color) {
        this.color = color;
        return this;
    }

    /**
     * Adds to the base time in place, e.g. baseTime 100 and shift(-30) gives 70, moving every
     * derived time 30 earlier.
     */
    public Train shift(int shiftTime) {
        this.baseTime += shiftTime;
        return this;
    }

    /**
     * Copies each route instance through RouteInstance::copy, so editing the copy's route
     * instances leaves this train's alone; journey and color are shared.
     */
    Train copy() {
        return new Train(
                this.trainId,
                this.journey,
                this.baseTime,
                this.routeInstances.stream().map(RouteInstance::copy).collect(Collectors.toList()),
                this.color
        );
    }


    /*
        FEATURES
    */

    public List<Tds> __getTdssBetweenLocations__(String fromLocationId, String toLocationId) {
        // Collects TDSs from the first TDS instance with a point at fromLocationId up to and
        // including the next one with a point at toLocationId. If toLocationId shows up before
        // fromLocationId, the list returned is empty. If toLocationId is never reached, every TDS
        // from the start point to the end is returned.
        List<Tds> tdss = new ArrayList<>();
        boolean add = false;
        for (TdsInstance tdsInstance : this.getTdsInstancesAsList()) {
            if (tdsInstance.getTimingPoints().stream().anyMatch(tp -> tp.getLocationId().equals(fromLocationId))) {
                add = true;
            }
            if (add) {
                tdss.add(tdsInstance.getTds());
            }
            if (tdsInstance.getTimingPoints().stream().anyMatch(tp -> tp.getLocationId().equals(toLocationId))) {
                return tdss;
            }
        }
        return tdss;
    }

    /**
     * More than one instance can match when the train passes the same TDS more than once.
     */
    public List<TdsInstance> __getTdssInstances__(String tdsId) {
        return this.getTdsInstancesAsList().stream()
                .filter(tdsInstance -> tdsInstance.getTds().getTdsId().equals(tdsId))
                .collect(Collectors.toList());
    }


    // ---- TRAIN EDITOR -----------------------------------------------------------------
    
    /**
     * Returns a {@link TrainEditor} for this train
     */
    public TrainEditor getTrainEditor() {
        // The editor holds only the train reference, so a new one per call carries no state
        // between calls.
        return new TrainEditor(this);
    }
    
    /**
     * Retains only the journey from a given location
     */
    public void retainFromLocation(String locationId) {
        this.getTrainEditor().retainFromLocation(locationId);
    }

    /**
     * Retains only the journey from a given passage index
     */
    public void retainFromPassage(int passageIndex) {
        this.getTrainEditor().retainFromPassage(passageIndex);
    }

    /**
     * Retains only the journey until a given passage index
     */
    public void retainUntilPassage(int passageIndex) {
        this.getTrainEditor().retainUntilPassage(passageIndex);
    }

    /**
     * Retains only the journey until a given location
     */
    public void retainUntilLocation(String locationId) {
        this.getTrainEditor().retainUntilLocation(locationId);
    }

    // -----------------------------------------------------------------------------------

    public int getArrivalTime(TimingPointInstance timingPoint) {
        // Arrival is baseTime plus, for each TDS instance before the one holding the point, its
        // run time and all its stop times, then, inside that TDS, the stop times of the earlier
        // points and the point's run time. Example: baseTime 0, a first TDS with run time 60 and
        // one 20 stop gives 80; a 10 stop before the point and a run time of 40 to it give 130. If
        // no TDS holds the point, the result covers the whole train.
        int arrivalTime = this.baseTime;
        boolean found = false;
        for (RouteInstance routeInstance : routeInstances) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                if (tdsInstance.getTimingPoints().contains(timingPoint)) {
                    found = true;
                    for (TimingPointInstance tp : tdsInstance.getTimingPoints()) {
                        if (tp.equals(timingPoint)) {
                            break;
                        } else {
                            arrivalTime += tp.getLocationTiming().getStopTime();
                        }
                    }
                    arrivalTime += timingPoint.getRunTimeToTimingPoint();
                    // Leaves the TDS loop; found then ends the route loop too.
                    break;
                } else {
                    arrivalTime += tdsInstance.getRunTime();
                    arrivalTime += tdsInstance.getTimingPoints().stream().mapToInt(tdsi -> tdsi.getLocationTiming().getStopTime()).sum();
                }
            }
            if (found) {
                break;
            }
        }
        return arrivalTime;
    }

    public int getDepartureTime(TimingPointInstance timingPoint) {
        // Adds the point's own stop time to its arrival.
        return this.getArrivalTime(timingPoint) + timingPoint.getLocationTiming().getStopTime();
    }

    // ---- STRETCHING BY FACTOR ---------------------------------------------------------

    public void stretchBetweenTimingPointsByFactor(TimingPointInstance fromTimingPoint, TimingPointInstance untilTimingPoint, double factor) {
        this.getTrainEditor().stretchBetweenTimingPointsByFactor(fromTimingPoint, untilTimingPoint, factor);
    }

    public void stretchBetweenTimingPointsToArrival(TimingPointInstance fromTimingPoint, TimingPointInstance untilTimingPoint, int arrivalTime) {
        // Uses a tolerance of 30, in the same unit as the times.
        this.stretchBetweenTimingPointsToArrival(fromTimingPoint, untilTimingPoint, arrivalTime, 30);
    }

    public void stretchBetweenTimingPointsToArrival(TimingPointInstance fromTimingPoint, TimingPointInstance untilTimingPoint, int arrivalTime, int tolerance) {
        this.getTrainEditor().stretchBetweenTimingPointsToArrival(fromTimingPoint, untilTimingPoint, arrivalTime, tolerance);
    }

    public void stretchBetweenLocationsByFactor(String fromLocationId, String toLocationId, double factor) throws MicroAggrModelException {
        this.getTrainEditor().stretchBetweenLocationsByFactor(fromLocationId, toLocationId, factor);
    }

}
