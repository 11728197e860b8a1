/*
 * A shared do-nothing locking section that keeps no state. It always reports itself unlocked and
 * without an owner, and it always accepts a lock. Calls to lock, unlock and the listener methods
 * are ignored. getId gives -1, and getReferences and getEdges give empty sets. getName, set and
 * reset throw UnsupportedOperationException, so callers must not use those three on it.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.Set;

public class VoidSimLockingSection implements SimLockingSection {

    /**
     * The single shared instance. The constructor is private, so getInstance is the only way to
     * obtain one, and every caller shares the same object.
     */
    private final static VoidSimLockingSection INSTANCE = new VoidSimLockingSection();

    private VoidSimLockingSection() {
    }

    public static SimLockingSection getInstance() {
        return INSTANCE;
    }

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public SimTrain getOwner() {
        return null;
    }

    @Override
    public boolean canBeLocked(double time, SimTrain simTrain) {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isLockedBy(SimTrain train) {
        return false;
    }

    @Override
    public void lock(double time, SimTrain train) {
    }

    @Override
    public void unlock(double time, SimTrain train) {
    }

    @Override
    public void set(double time, SimTrain train) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset(double time, SimTrain train) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addLockingSectionListener(SimLockingSectionListener listener) {
    }

    @Override
    public void addLockingSectionListener(SimLockingSectionListener listener, boolean once) {
    }

    @Override
    public void removeLockingSectionListener(SimLockingSectionListener listener) {
    }

    @Override
    public Set<SimulationEntityReference> getReferences() {
        return Collections.emptySet();
    }

    @Override
    public Set<SimEdge> getEdges() {
        return Collections.emptySet();
    }
}
