/*
 * Tracks a train's progress along its allocated interlocking routes, as a decorator over an inner
 * footprint. Each route with a provider is keyed by the cumulative distance at which it starts,
 * and distance is the train's position on that same axis. On every advance, each provider is asked
 * for points of interest between the old and new position in its own route coordinates, the
 * results are composed, and route-end points remove the matching provider. routeAllocated must be
 * called in route order, because each route is placed where the previous one ended.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.RouteAllocationListener;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.AbstractFootprintDecorator;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.CompositePointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class SimTrainInterlockingFootprint extends AbstractFootprintDecorator implements RouteAllocationListener {

    private final SimTrain train;
    private final SimTrainset trainset;
    private final RoutePointsOfInterestProviderFactory providerFactory;
    private final NavigableMap<Double, RoutePointsOfInterestProvider> providers;
    private double distance;
    private double allocatedRoutesEnd;
    private final double trainsetLength;

    public SimTrainInterlockingFootprint(double distanceToFirstRoute, SimTrain train, SimTrainset trainset, RoutePointsOfInterestProviderFactory providerFactory,
                                         MutableSimTrainFootprint inner) {
        super(inner);
        this.train = train;
        this.trainset = trainset;
        this.providers = new TreeMap<>();
        this.providerFactory = providerFactory;
        // Starting negative means the first allocated route, keyed at 0, is reached after
        // distanceToFirstRoute; for example 50 gives -50.
        this.distance = -distanceToFirstRoute;
        this.trainsetLength = trainset.getLength();
    }

    public SimTrainInterlockingFootprint(double distance, SimTrain train, SimTrainset trainset, NavigableMap<Double, RoutePointsOfInterestProvider> providers,
                                         RoutePointsOfInterestProviderFactory providerFactory, MutableSimTrainFootprint inner) {
        super(inner);
        this.train = train;
        this.trainset = trainset;
        this.providers = new TreeMap<>(providers);
        this.providerFactory = providerFactory;
        this.distance = distance;
        // End of the last stored route, for example key 300 and length 120 give 420.
        this.allocatedRoutesEnd = providers.isEmpty() ? 0 : providers.lastKey() + providers.lastEntry().getValue().getRoute().getLength();
        this.trainsetLength = trainset.getLength();
    }

    private Map.Entry<Double, RoutePointsOfInterestProvider> getFirstEntry() {
        // floorEntry finds the route containing the position; before the first key, such as a
        // negative start, it falls back to the first route. Callers need at least one stored
        // provider.
        Map.Entry<Double, RoutePointsOfInterestProvider> firstRouteEntry = providers.floorEntry(distance);
        if (firstRouteEntry == null) {
            return providers.firstEntry();
        }
        return firstRouteEntry;
    }

    public SimRoute firstRoute() {
        return getFirstEntry().getValue().getRoute();
    }

    public double firstRouteOffset() {
        Map.Entry<Double, RoutePointsOfInterestProvider> firstRouteEntry = getFirstEntry();
        // Distance left to the end of the first route, for example key 100, length 200 and
        // distance 150 give 150.
        return firstRouteEntry.getKey() + firstRouteEntry.getValue().getRoute().getLength() - distance;
    }

    public double firstRouteAdvance() {
        // Negative while the train has not reached the first route, for example key 0 and distance
        // -50 give -50.
        return distance - getFirstEntry().getKey();
    }

    @Override
    public MutableSimTrainFootprint createTemporaryCopy() {
        SimTrainInterlockingFootprint copy = new SimTrainInterlockingFootprint(distance, train, trainset, providers,
                                                 providerFactory, createInnerTemporaryCopy());
        // Overrides the value derived from the providers so that routes allocated without a
        // provider still count towards later start points.
        copy.allocatedRoutesEnd = allocatedRoutesEnd;
        return copy;
    }

    @Override
    protected PointsOfInterest doAdvance(double length,
                                         PointsOfInterest innerPois) {
        double from = distance;
        // The position is moved before the providers are queried, so later calls see the new
        // distance.
        double to = distance += length;
        PointsOfInterest allPois = NoPointsOfInterest.getInstance();

        // Points of interest
        for (Map.Entry<Double, RoutePointsOfInterestProvider> entry : providers.entrySet()) {
            // Subtracting the route start gives route-local bounds, for example key 100 with 90 to
            // 130 gives -10 to 30.
            PointsOfInterest pois = entry.getValue().getPointsOfInterestBetween(from - entry.getKey(), to - entry.getKey(), trainsetLength, 0);
            allPois = CompositePointsOfInterest.compose(allPois, pois);
        }

        // Check ending of first route
        allPois.getPointsOfInterest(RouteEndPointOfInterest.class).forEach(this::removeFirstRoute);

        return allPois;
    }

    private void removeFirstRoute(RouteEndPointOfInterest poi) {

        SimRoute freedRoute = poi.getRoute();

        // Common case
        Double firstProviderDistance = providers.firstKey();
        RoutePointsOfInterestProvider firstProvider = providers.get(firstProviderDistance);
        // Routes are compared by identity, and usually the route being freed is the earliest one.
        if (firstProvider.getRoute() == freedRoute) {
            providers.remove(firstProviderDistance);
        } // End of common case
        else {
            // Uncommon case
            for(Map.Entry<Double, RoutePointsOfInterestProvider> entry: providers.entrySet()) {
                if (entry.getValue().getRoute() == freedRoute) {
                    // Returning straight after the removal stops the iteration over a map that has
                    // just been modified.
                    providers.remove(entry.getKey());
                    return;
                }
            }
            // End of uncommon case
        }

    }

    @Override
    public void routeAllocated(double time, SimRoute route, SimTrain train) {
        // Each new route starts where the routes allocated before it ended.
        double nextRouteStart = allocatedRoutesEnd;
        allocatedRoutesEnd = nextRouteStart + route.getLength();
        RoutePointsOfInterestProvider poisProvider = providerFactory.createProviderFor(route);
        // Routes with no provider are not stored but still add their length to later start points.
        if(poisProvider!= null) {
            providers.put(nextRouteStart, poisProvider);
        }
    }

    @Override
    public void routeDeallocated(double time, SimRoute route, SimTrain train) {

    }

}
