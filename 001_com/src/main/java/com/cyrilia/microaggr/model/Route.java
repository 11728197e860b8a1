/*
 * Holds a route's id, its start and end main signals, and its set of TDSs. toStartRoute derives a
 * start route that keeps the end signal, has no start signal, and takes its id from the given TDS
 * ids and the end signal id.
 */
package com.cyrilia.microaggr.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class Route {

    /**
     * Ids follow the collection's iteration order, so tdsIds [T1, T2] with endSignalId S5 give
     * "START[T1,T2]-S5".
     */
    public static final String getStartRouteUniqueId(Collection<String> tdsIds, String endSignalId) {
        return "START" +
                "[" + String.join(",", tdsIds) + "]" +
                "-" +
                endSignalId;
    }

    private final String routeId;
    private final MainSignal startSignal;
    private final MainSignal endSignal;
    private final Set<Tds> tdss;

    public Route(String routeId, MainSignal startSignal, MainSignal endSignal) {
        // Starts with an empty, mutable set; getTdss hands out that same set, so callers fill it
        // in place.
        this(routeId, startSignal, endSignal,new HashSet<>());
    }

    private Route(String routeId, MainSignal startSignal, MainSignal endSignal, Set<Tds> tdss) {
        this.routeId = routeId;
        this.startSignal = startSignal;
        this.endSignal = endSignal;
        this.tdss = tdss;
    }

    public String getRouteId() {
        return routeId;
    }

    public MainSignal getStartSignal() {
        return startSignal;
    }

    public MainSignal getEndSignal() {
        return endSignal;
    }

    public Set<Tds> getTdss() {
        return tdss;
    }


    @Override
    public String toString() {
        return routeId;
    }

    Route toStartRoute(Collection<Tds> tdss) {
        // The TDSs are copied into a new set, so later changes to the argument leave the start
        // route unchanged.
        return new Route(
                getStartRouteUniqueId(tdss.stream().map(Tds::getTdsId).collect(Collectors.toList()), this.endSignal.getMainSignalId()),
                MainSignal.None(),
                endSignal,
                new HashSet<>(tdss)
        );
    }
    
}
