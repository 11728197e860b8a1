/*
 * Declares a simulated interlocking route that runs from a starting stop signal to a target stop
 * signal. A route has a lifecycle state, reservation checks that can look ahead at the routes that
 * follow, and signalling queries for aspects, indications and speed limits. Routes form chains:
 * the default nextRouteReserved, routeAllocated and routeDeallocated only verify that adjacent
 * routes meet at the same signal object, so one route's target signal must be the very starting
 * signal of the next route. Changes go to two kinds of listener, one for events and one for state
 * transitions.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Verify;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.simulation.state.SimulationRouteReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.stream.Stream;

public interface SimRoute extends SimEntity, ReferenceableSimEntity<SimulationRouteReference> {

	/**
	 * These are the values getState returns; SimRouteStateListener receives the old and the new
	 * value together.
	 */
	enum State { FREE, RESERVED, LOCKED, OCCUPIED, CONFLICT };
	
	public State getState();
	
	public String getExtendedState();
	
	/**
	 * The default ignores the asking train and returns the plain extended state, so per-train text
	 * needs an override.
	 */
	public default String getExtendedState(SimTrain askingTrain) {
		return getExtendedState();
	}

	public String getName();

	public double getLength();
	
	public boolean isReservedTo(SimTrain train);
	
	public boolean isLockedBy(SimTrain train);

	/**
	 * nextRoute and the peeking iterator let an implementation inspect the routes after this one;
	 * PeekingIterator.peek reads the next element without advancing the iterator.
	 */
	public boolean canBeReservedTo(double time, SimTrain train, SimRoute nextRoute, PeekingIterator<SimRoute> routeAfterNext);

	public boolean canBeAssignedTo(SimTrain train);

	/**
	 * The default answers false for any time, so callers see no next route unless an
	 * implementation overrides this.
	 */
	public default boolean hasNextRoute(double timeReservedToIT) {
		return false;
	}

	public boolean isInConflictWithIncompatibleRoutes();

	public void assign(double time, SimTrain train);

	public void reserve(double time, SimTrain train, SimRoute nextRoute, PeekingIterator<SimRoute> routeAfterNext);

	public void occupy(double time, SimTrain train);

	public void forceRelease(double time, SimTrain train, boolean trainFailed);
	
	public void forceReleaseOverlap(double time, SimTrain train);

	public void forceReleaseAhead(double time, SimTrain train, SimRoute previousRoute);

	public void trainStopped(double time, SimTrain train);

	public void trainStoppedAtTargetSignal(double time, SimTrain train);

	public default void nextRouteReserved(double time, SimRoute nextRoute, SimTrain train) {
		// Verify.verify throws VerifyException when its condition is false. The check compares by
		// identity, so a next route whose starting signal is an equal but distinct object also
		// fails. A null nextRoute always passes.
		Verify.verify(nextRoute == null || getTargetSignal() == nextRoute.getStartingSignal());
	}

	public default void routeAllocated(double time, SimRoute previousRoute, SimTrain train) {
		// Same identity check as nextRouteReserved, seen from the other side: previousRoute's
		// target signal must be this route's starting signal, and a null previousRoute passes.
		Verify.verify(previousRoute == null || previousRoute.getTargetSignal() == getStartingSignal());
	}
    
    public default void routeDeallocated(double time, SimRoute previousRoute, SimTrain train) {
        // Deallocation applies the same adjacency check, so the route passed in must still meet
        // this one at its starting signal.
        Verify.verify(previousRoute == null || previousRoute.getTargetSignal() == getStartingSignal());
    }

	public Stream<SimLockingSection> getReservedLockingSections(SimTrain train);
	
	public SimSignal getNextSignal(SimSignal signal);
	
	public SimStopSignal getStartingSignal();
	
	public SimStopSignal getTargetSignal();

	public SignalAspect calculateSignalAspect(SignallingSignal signal, SignalAspect implicitNextAspect);

	public SignalAspect calculateProceedSignalAspect(SignallingSignal signal, SignalAspect implicitNextAspect);
	
	public SignalAspect getBestAspect();

	public SignalIndication calculateSignalIndication(SignalAspect effectiveAspect, SimTrain train);

	public SignallingSystem getSignallingSystem();
	
	public int getReservationDepth();

	public boolean isPassInhibited();
	
	public boolean isReserveWithNextRoute();

	public int getSignallingSections();

	public BrakingSystem getBrakingSystem(SuppliedCapabilities suppliedCapabilities);

	public Iterable<SimStation> getStations();

	public Iterable<MacroStation> getMacroStations();

	public Iterable<MacroStationTrack> getMacroStationTracks();

	public double getSlowSpeedZoneSpeed(SimTrain train);

	public double getMaxSpeed(SignalAspect aspect, SimTrain train);
	
	public double getPlatformStartSpeed(SimTrain train);

	public Collection<ApproachConstraint> getApproachConstraints(SimTrain train);

	public double getStopPointDistance(SimTrain train);

	public double getOverlappingLength(SimRoute otherRoute);

	public void firstReleaseGroupFreed(double time, SimReleaseSection releaseSection, SimTrain train);

	public void lastReleaseGroupOccupied(double time, SimReleaseSection releaseSection, SimTrain train);

	public void addEventListener(SimRouteEventListener l);

	public void addEventListener(SimRouteEventListener l, boolean weak);

	public void removeEventListener(SimRouteEventListener l);
	
	public void addStateListener(SimRouteStateListener l);

	public void addStateListener(SimRouteStateListener l, boolean weak);

	public void removeStateListener(SimRouteStateListener l);

	public interface SimRouteEventListener {
		/**
		 * Every event callback has an empty default, so a listener overrides only the events it
		 * needs.
		 */
		public default void routeAvailable(SimRoute sFromEventSource, double time, SimTrain train) {}
		public default void routeOccupied(SimRoute sFromEventSource, double time, SimTrain train) {}
		public default void firstReleaseGroupFreed(SimRoute sFromEventSource, SimReleaseSection releaseSection, double time, SimTrain train) {}
		public default void lastReleaseGroupOccupied(SimRoute sFromEventSource, SimReleaseSection releaseSection, double time, SimTrain train) {}
		public default void routeFreed(SimRoute sFromEventSource, double time, SimTrain train) {}
		public default void trainStopped(SimRoute sFromEventSource, double time, SimTrain train) {}
		public default void trainStoppedAtTargetSignal(SimRoute sFromEventSource, double time, SimTrain train) {}
	}

	/**
	 * Unlike the event listener this interface has a single abstract method, so it can be
	 * implemented with a lambda.
	 */
	public interface SimRouteStateListener {
		public void stateChanged(SimRoute fromRoute, double time, State oldValue, State newValue, SimTrain train);
	}
	
}
