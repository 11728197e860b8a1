/*
 * Attaches a fresh per-train checker to each simulated train that tracks which routes the train
 * holds. The checker fails, via Guava's Verify (which throws VerifyException), when a route is
 * allocated twice, when a route is released without having been allocated, or when the train
 * restarts or is killed while still holding routes. The registrar adds itself to the per-train
 * registry so it hears spawns. On each spawn it creates a new checker and hooks it to both the
 * train's lifecycle events and the route allocation registry found through the train's lookup.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Registers a {@link RouteAllocationVerifier} for each SimTrain so that
 * a simulation is ensured that each train that restarts or is killed
 * doesn't have any routes currently allocated.
 * @see RouteAllocationVerifier
 */
public class RouteAllocationVerifierRegistrar implements SimTrainEventsListenerRegistrar, SimTrain.SimTrainEventListener {
    
    @Override
    public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context) {
        // One registrar instance is shared by every train; it keeps no state, which is why
        // per-train state lives in the checker created at spawn.
        trainListenerRegistry.register(this);
    }
    
    @Override
    public void spawned(SimTrain self, double time) {
        RouteAllocationVerifier verifier = new RouteAllocationVerifier();
        self.addEventListener(verifier);
        // The lookup result is dereferenced directly, so the train must provide a
        // RouteAllocationListenerRegistry or this throws NullPointerException.
        self.lookup(RouteAllocationListenerRegistry.class).addRouteAllocationListener(verifier);
    }

    private static class RouteAllocationVerifier implements RouteAllocationListener, SimTrain.SimTrainEventListener {

        private final Set<SimRoute> currentlyAllocatedRoutes = new HashSet<SimRoute>();
        
        @Override
        public void routeAllocated(double time, SimRoute route, SimTrain train) {
            // Set.add returns false when the route is already present, so a second allocation
            // without a release in between fails here; identity follows SimRoute's equals and
            // hashCode.
            Verify.verify(currentlyAllocatedRoutes.add(route), "Route allocated twice for train %s: %s", train, route);
        }
    
        @Override
        public void routeDeallocated(double time, SimRoute route, SimTrain train) {
            // Set.remove returns false when the route is absent, which catches releases that were
            // never allocated.
            Verify.verify(currentlyAllocatedRoutes.remove(route), "Route deallocated but not allocated for train %s: %s", train, route);
        }

        @Override
        public void restarted(SimTrain self, double time) {
            // The set is only checked, not cleared, so any leftover routes stay recorded after the
            // failure.
            Verify.verify(currentlyAllocatedRoutes.isEmpty(), "Route(s) not deallocated for train %s: %s%n", self, currentlyAllocatedRoutes);
        }

        @Override
        public void killed(SimTrain self, double time) {
            Verify.verify(currentlyAllocatedRoutes.isEmpty(), "Route(s) not deallocated for train %s: %s%n", self, currentlyAllocatedRoutes);
        }
        
    }

}
