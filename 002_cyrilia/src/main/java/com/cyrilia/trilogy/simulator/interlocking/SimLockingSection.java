/*
 * Declares a simulated locking section: an entity that a train locks and unlocks at a simulated
 * time, that knows its owning train, and that reports lock changes to registered listeners. The
 * assignment methods have defaults that do nothing and report no assignee, so implementations
 * without assignment need not override them.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

public interface SimLockingSection extends SimEntity {

	public int getId();
	
	public String getName();

	public boolean isLocked();
	
	public boolean isLockedBy(SimTrain train);
	
	public SimTrain getOwner();
	
	/**
	 * The default is a no-op, so isAssigned and getAssignee keep returning false and null unless
	 * an implementation overrides them together.
	 */
	public default void assignTo(double time, SimTrain train) {}
	
	public default boolean isAssignedTo(SimTrain train) { return false; }
	
	public default boolean isAssigned() { return false; }
	
	public default SimTrain getAssignee() { return null; }
	
	public boolean canBeLocked(double time, SimTrain train);
	
	public void lock(double time, SimTrain train);
	
	public void unlock(double time, SimTrain train);
	
	public void set(double time, SimTrain train);
	
	public void reset(double time, SimTrain train);
	
	public Set<SimulationEntityReference> getReferences();
	
	public Set<SimEdge> getEdges();
	
	public void addLockingSectionListener(SimLockingSectionListener l);

	public void addLockingSectionListener(SimLockingSectionListener l, boolean weak);

	public void removeLockingSectionListener(SimLockingSectionListener l);
	
	/**
	 * Each callback receives the section, the simulated time and the train that owns it.
	 */
	public interface SimLockingSectionListener {
		public void locked(SimLockingSection lockingSection, double time, SimTrain owner);
		public void unlocked(SimLockingSection lockingSection, double time, SimTrain owner);
	}
	
}
