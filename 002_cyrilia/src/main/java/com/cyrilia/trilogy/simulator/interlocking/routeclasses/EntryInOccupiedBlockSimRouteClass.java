/*
 * Simulates an entry-in-occupied-block route, which lets a train enter a station track that is
 * held by exactly one other train it is connected with. canBeReservedTo checks, in this order,
 * ownership, the macro connection at the station, the owners of the locking sections, and the
 * switch positions. When it must wait for a departure or an arrival, it registers a listener that
 * later sets the route to FREE. doReserve reserves the release sections, marks the route RESERVED
 * and locks the free locking sections, counting the ones already locked. The route is built with
 * an empty overlap.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.EmptyMicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.EntryInOccupiedBlockRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.EntryInOccupiedBlockRouteClassConfiguration;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntryInOccupiedBlockSimRouteClass
		extends AbstractSimRouteClass<EntryInOccupiedBlockRouteClassConfiguration>
		implements SimRouteClass, SimLockingSection.SimLockingSectionListener {

	public EntryInOccupiedBlockSimRouteClass(MicroRoute route,
											 SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
		this(route, factory, scheduler, eventsSink, null);
	}
	public EntryInOccupiedBlockSimRouteClass(MicroRoute route,
											 SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
											 DrivingPolicies drivingPolicies) {
		super(EntryInOccupiedBlockRouteClass.getInstance(), route, EmptyMicroRouteOverlap.getInstance(), factory,
			  scheduler, eventsSink, drivingPolicies);
	}

	@Override
	public boolean canBeReservedTo(double time, SimTrain train, SimRoute previousRoute,
								   PeekingIterator<SimRoute> nextRoutes) {
		// A train that already owns the route is accepted without further checks.
		if (owner == train) {
			return true;
		}
		MacroStation station = getMacroStation();
		// getMacroStation throws IllegalStateException if neither end signal gives a station.
		MacroTrainActualPathEntry trainPathEntry = train.lookup(SimTrainJournal.class).getPendingEntryAt(station);
		MacroActualTrainsConnection connection = trainPathEntry.getConnection();
		// With no connection recorded at the station, entry is refused.
		if (connection == null) {
			return false;
		}
		if (connection.hasPendingDepartures(train.getMacroTrain())) {
			// While connected trains still have departures pending, entry is refused, and a
			// listener sets the route to FREE once arrival becomes allowed.
			connection.addArrivalAllowedListener(time, train.getMacroTrain(),
												 (actualTime, self) -> changeState(actualTime, State.FREE));
			return false;
		}
		// The owners of locked sections, minus the requesting train, must be exactly one train.
		// With zero owners (track free) or two owners, entry is refused.
		Set<SimTrain> conflictingTrains = new HashSet<>();
		for (SimLockingSection lockingSection : lockingSections) {
			if (lockingSection.isLocked()) {
				conflictingTrains.add(lockingSection.getOwner());
			}
		}
		conflictingTrains.remove(train);
		if (conflictingTrains.size() != 1) {
			return false;
		}
		MacroTrain trainOnPlatform = conflictingTrains.iterator().next().getMacroTrain();
		if (!connection.isConnectingTrain(trainOnPlatform)) {
			return false;
		}
		MacroTrainActualPathEntry trainOnPlatformEntry = connection.getEntry(trainOnPlatform);
		// If the train on the platform has not arrived yet, a listener sets the route to FREE at
		// its actual arrival time.
		if (!trainOnPlatformEntry.isArrived()) {
			trainOnPlatformEntry.addArrivalListener(actualArrivalTime -> changeState(actualArrivalTime, State.FREE));
			return false;
		}
		for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
			SwitchSimVertex switchVertex = entry.getKey();
			SwitchPosition switchPosition = entry.getValue();
			// Only locked switches are checked. A locked switch in a position other than the one
			// this route needs blocks reservation.
			if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void doReserve(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextroutes) {
		for (SimReleaseSection releaseSection : releaseSections) {
			// Release sections that are already reserved are left untouched.
			if (!releaseSection.isReserved()) {
				releaseSection.onRouteReserved(time, train);
			}
		}
		changeState(time, State.RESERVED, train);
		// free sections get locked; sections already locked are counted as reserved
		for (SimLockingSection lockingSection : lockingSections) {
			if (lockingSection.isLocked()) {
				// Sections held by the other train are counted in reservedLockingSectionsCount
				// instead of being locked.
				reservedLockingSectionsCount++;
				if (lockingSection.isLockedBy(train)) {
					lockingSection.lock(time, train);
				}
			} else {
				lockingSection.lock(time, train);
			}
		}
	}

	@Override
	public void assign(double time, SimTrain assignee) {

	}

	public MacroStation getMacroStation() {
		// For an exit starting signal, only the target signal's station is used. Otherwise the
		// starting signal's station is preferred, then the target's.
		if (getStartingSignal().getSignalFunction() == SignalFunction.EXIT) {
			MacroStation targetSignalStation = getTargetSignal().getStation();
			if (targetSignalStation != null) {
				return targetSignalStation;
			}
		} else {
			MacroStation startingSignalStation = getStartingSignal().getStation();
			if (startingSignalStation != null) {
				return startingSignalStation;
			}
			MacroStation targetSignalStation = getTargetSignal().getStation();
			if (targetSignalStation != null) {
				return targetSignalStation;
			}
		}
		// Reached when no station could be found on either signal.
		throw new IllegalStateException("Entry-in-occupied-block route outside a station! " + this);
	}

	@Override
	protected RouteEntryAspectType getCurrentEntryAspectType() {
		return RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK;
	}

}
