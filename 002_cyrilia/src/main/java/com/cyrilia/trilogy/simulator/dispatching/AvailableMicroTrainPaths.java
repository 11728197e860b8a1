/*
 * Finds candidate micro-route sequences for a macro path entry, choosing the arrival, departure or
 * pass-through search by the entry's role in the path. Each one-argument default supplies a fixed
 * route count and delegates to the abstract two-argument form, which implementations provide.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;

import java.util.List;
import java.util.Set;

public interface AvailableMicroTrainPaths {
    /**
     * Tries to resolve routes for an entry that may be origin, destination, or pass-through.
     */
    default Set<List<MicroRoute>> findRoutes(MacroTrainPathEntry currentEntry){
        // Origin is tested first, so an entry that is both origin and destination goes to
        // findDeparture.
        if(currentEntry.isOrigin())
            return findDeparture(currentEntry);
        else if (currentEntry.isDestination())
            return findArrival(currentEntry);
        else
            return findPassThrough(currentEntry);
    }

    default Set<List<MicroRoute>> findArrival(MacroTrainPathEntry currentEntry){
        // Arrivals and departures search with a route count of 2.
        return findArrival(currentEntry, 2);
    }

    Set<List<MicroRoute>> findArrival(MacroTrainPathEntry currentEntry, int routeCount);

    default Set<List<MicroRoute>> findDeparture(MacroTrainPathEntry currentEntry){
        return findDeparture(currentEntry, 2);
    }

    Set<List<MicroRoute>> findDeparture(MacroTrainPathEntry currentEntry, int routeCount);

    default Set<List<MicroRoute>> findPassThrough(MacroTrainPathEntry currentEntry){
        // Pass-through searches use a route count of 1.
        return findPassThrough(currentEntry, 1);
    }

    Set<List<MicroRoute>> findPassThrough(MacroTrainPathEntry currentEntry, int routeCount);
}
