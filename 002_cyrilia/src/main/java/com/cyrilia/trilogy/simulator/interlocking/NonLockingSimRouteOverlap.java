/*
 * Models a route overlap, built from one overlap path, that reports when it becomes unusable. It
 * listens to each of its locking sections and switch vertices and keeps lockCount: the number of
 * locked sections plus locked switches for which isOpposite holds. Listeners registered through
 * addSimRouteOverlapListener get unavailable when the count leaves zero and available when it
 * returns to zero. When the route is reserved, every locking section is locked for the train.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Map;

/**
 * Non locking route overlap implementation.
 */
public class NonLockingSimRouteOverlap extends AbstractSimReleaseSection implements SimRouteOverlap, SimLockingSection.SimLockingSectionListener,
    SwitchSimVertex.SimSwitchListener
{
    protected final ListenerSupport<SimRouteOverlapListener> listenerSupport =
        ListenerSupport.createListenerProxy(SimRouteOverlapListener.class);

    public NonLockingSimRouteOverlap(MicroRouteOverlapPath overlap, SimEntityFactory factory, Scheduler scheduler) {
        super(overlap.toString(), false, overlap.getEdges(), overlap.getSwitchPositions(), 
            overlap.getReleaseTime(), factory, scheduler);
        
        // Seeds lockCount with the state already present at construction, so later locked and
        // unlocked callbacks start from a correct count. The initializer of lockCount runs after
        // the super constructor and before this body, so these increments are kept.
        for (SimLockingSection lockingSection : lockingSections) {
            lockingSection.addLockingSectionListener(this);
            
            if (lockingSection.isLocked()) {
                ++lockCount;
            }
        }
        
        for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
            switchSimVertex.addSimSwitchListener(this);
            
            // A locked switch counts only when isOpposite holds for it, the same test the switch
            // unlock callback uses.
            if (switchSimVertex.isLocked() && isOpposite(switchSimVertex)) {
                ++lockCount;
            }
        }
    }

    @Override
    public double getReservationLength() {
        return 0;
    }

    @Override
    public boolean canBeLocked(double time, SimTrain simTrain) {
        // Each locking section must accept the train, and each locked switch must already be in
        // the position this overlap needs; an unlocked switch never blocks.
        for (SimLockingSection lockingSection : lockingSections) {
            if (!lockingSection.canBeLocked(time, simTrain)) {
                return false;
            }
        }

        for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
            SwitchSimVertex switchVertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();

            if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canBeLocked() {
        // Stricter than the train-specific variant: any locked section rejects, even one locked by
        // the same train. Switches get the same position check as before.
        for (SimLockingSection lockingSection : lockingSections) {
            if (lockingSection.isLocked()) {
                return false;
            }
        }

        for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
            SwitchSimVertex switchVertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();

            if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition) {
                return false;
            }
        }

        return true;
    }

    private int lockCount = 0;
    
    @Override
    public void locked(SimLockingSection self, double time, SimTrain train) {
        // The count can never exceed sections plus switches; with 2 sections and 1 switch, a
        // fourth lock notification fails here.
        Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
            "Locking section %s of overlap %s has been locked, but all locking secions are already locked.", self, this);
        
        // Post-increment means only the 0 to 1 transition notifies; with two sections locked in
        // turn, listeners hear unavailable once.
        if (lockCount++ == 0) {
            listenerSupport.getProxy().unavailable(this, time, train);
        }
    }

    @Override
    public void unlocked(SimLockingSection self, double time, SimTrain train) {
        Preconditions.checkState(lockCount > 0,
            "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.", self, this);
        
        // Pre-decrement means available is sent only when the last counted lock goes away.
        if (--lockCount == 0) {
            listenerSupport.getProxy().available(this, time, train);
        }
    }

    @Override
    public void locked(SwitchSimVertex self, double time, SimTrain train) {
        Preconditions.checkState(lockCount < lockingSections.size() + switchPositions.size(),
            "Locking section %s of overlap %s has been locked, but all locking secions are already locked.", self, this);

        if (isOpposite(self) && lockCount++ >= 0) {
            listenerSupport.getProxy().unavailable(this, time, train);
        }
    }

    @Override
    public void unlocked(SwitchSimVertex self, double time, SimTrain train) {
        // Unlocking a switch for which isOpposite does not hold skips the zero check, since such a
        // switch was never counted.
        Preconditions.checkState(!isOpposite(self) || lockCount > 0,
            "Locking section %s of overlap %s has been unlocked, but locked sections counter is zero.", self, this);

        if (isOpposite(self) && --lockCount == 0) {
            listenerSupport.getProxy().available(this, time, train);
        }
    }

    @Override
    public void addSimRouteOverlapListener(SimRouteOverlapListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void removeSimRouteOverlapListener(SimRouteOverlapListener listener) {
        listenerSupport.removeListener(listener);
    }

    @Override
    public void onRouteReserved(double time, SimTrain train) {
        super.onRouteReserved(time, train);
        
        // Locks every section of the overlap for the reserving train, after the base class has
        // handled the reservation.
        for (SimLockingSection lockingSection : lockingSections) {
            lockingSection.lock(time, train);
        }
    }
}
