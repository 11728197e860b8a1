/*
 * A shared do-nothing route overlap. It is never reserved, reports a reservation length of zero
 * and always allows locking. Each reservation, release and listener call is ignored, so the
 * overlap never changes state and never notifies anyone.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public class VoidSimRouteOverlap implements SimRouteOverlap {

    private final static SimRouteOverlap INSTANCE = new VoidSimRouteOverlap();

    public static SimRouteOverlap getInstance() {
        return INSTANCE;
    }

    private VoidSimRouteOverlap() {
    }

    @Override
    public boolean isReservedTo(SimTrain train) {
        return false;
    }

    @Override
    public void onRouteReserved(double time, SimTrain train) {
    }

    @Override
    public void release(double time, SimTrain train) {
    }

    @Override
    public void forceRelease(double time, SimTrain train) {
    }

    @Override
    public void forceReleaseAhead(double time, SimTrain train) {
    }

    @Override
    public boolean isReserved() {
        return false;
    }

    @Override
    public double getReservationLength() {
        // Zero, because the overlap covers no track beyond the route.
        return 0;
    }

    @Override
    public boolean canBeLocked(double time, SimTrain simTrain) {
        return true;
    }

    @Override
    public boolean canBeLocked() {
        return true;
    }

    @Override
    public void addSimRouteOverlapListener(SimRouteOverlapListener listener) {
    }

    @Override
    public void removeSimRouteOverlapListener(SimRouteOverlapListener listener) {
    }

}
