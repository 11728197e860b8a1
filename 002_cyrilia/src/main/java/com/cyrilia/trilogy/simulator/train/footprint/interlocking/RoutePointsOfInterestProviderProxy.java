/*
 * Combines several route point-of-interest providers for one route into a single provider.
 * Providers sit in a mutable list, filled by the constructor and extended by addProvider, in
 * insertion order. Each distance query is passed with the same four arguments to every provider.
 * The results are joined in provider order, with no sorting or de-duplication.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.footprint.poi.FixedPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

import java.util.Arrays;
import java.util.List;

public class RoutePointsOfInterestProviderProxy implements RoutePointsOfInterestProvider {

    protected final SimRoute route;
    private final java.util.List<RoutePointsOfInterestProvider> providers;

    public RoutePointsOfInterestProviderProxy (SimRoute route, RoutePointsOfInterestProvider... providers) {
        this.providers = new java.util.ArrayList<RoutePointsOfInterestProvider>();
        this.route = route;
        // Copies the varargs into a growable list so that addProvider can append later. Calling
        // with no providers leaves the list empty.
        this.providers.addAll(Arrays.asList(providers));
    }

    public void addProvider (RoutePointsOfInterestProvider provider) {
        this.providers.add(provider);
    }

    @Override
    public SimRoute getRoute () {
        return this.route;
    }

    @Override
    public PointsOfInterest getPointsOfInterestBetween (double fromRouteDistance, double toRouteDistance, double trainsetLength, double initialPartialDistance) {
        if (this.providers.isEmpty()) {
            return NoPointsOfInterest.getInstance();
        } else if (this.providers.size() == 1) {
            // A single provider's result is returned as is, without being copied into a new
            // collection.
            return this.providers.get(0).getPointsOfInterestBetween(fromRouteDistance, toRouteDistance, trainsetLength, initialPartialDistance);
        } else {
            List<PointOfInterest> poisBetween = new java.util.ArrayList<PointOfInterest>();
            for (RoutePointsOfInterestProvider provider : this.providers) {
                PointsOfInterest pointsOfInterestBetween = provider.getPointsOfInterestBetween(fromRouteDistance, toRouteDistance, trainsetLength, initialPartialDistance);
                pointsOfInterestBetween.getPointsOfInterest().forEach(poisBetween::add);
            }
            // Example: provider A yields two points and provider B yields none, so a fixed set of
            // two is returned. If every provider yields none, the shared empty instance is
            // returned instead of an empty fixed set.
            if (poisBetween.isEmpty()) {
                return NoPointsOfInterest.getInstance();
            } else {
                return new FixedPointsOfInterest(poisBetween);
            }
        }
    }
}
