/*
 * Models a call-on route class, which lets a train enter a platform where exactly one other train
 * already stands, using an empty overlap. canBeReservedTo allows reservation only if all of these
 * hold: the train has a pending entry with a connection at this route's station, no departures are
 * pending on that connection, exactly one other train holds the route's locked sections, that
 * train belongs to the connection and has arrived, and no locked switch is set against the route.
 * When a blocking condition can clear later, it registers a listener that calls changeState with
 * FREE so that reservation can be tried again. doReserve then reserves the release sections, marks
 * the route reserved and locks its sections.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.EmptyMicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.CallOnRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.CallOnRouteClassConfiguration;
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

public class CallOnSimRouteClass extends AbstractDelayedSimRouteClass<CallOnRouteClassConfiguration>
        implements SimRouteClass, SimLockingSection.SimLockingSectionListener
{
    /**
     * Delegates with null driving policies.
     */
    public CallOnSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink)
    {
        this(route, factory, scheduler, eventsSink, null);
    }

    public CallOnSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies)
    {
        // The empty overlap means a call-on route claims no track beyond its target signal.
        super(CallOnRouteClass.getInstance(), route, EmptyMicroRouteOverlap.getInstance(), factory, scheduler, eventsSink, drivingPolicies);
    }

    @Override
    public boolean canBeReservedTo(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextRoutes)
    {
        // Re-checking a route this train already owns always succeeds, so none of the platform
        // conditions below are evaluated again.
        if (owner == train)
        {
            // Already reserved
            return true;
        }

        MacroStation station = getMacroStation();

        // The station comes from getMacroStation, which throws IllegalStateException if neither
        // signal has a station.
        MacroTrainActualPathEntry trainPathEntry = train.lookup(SimTrainJournal.class).getPendingEntryAt(station);
        if (trainPathEntry == null)
        {
            // Train has no entry planned at the interested station
            return false;
        }

        MacroActualTrainsConnection connection = trainPathEntry.getConnection();
        if (connection == null)
        {
            // Train has no connection
            return false;
        }

        if (connection.hasPendingDepartures(train.getMacroTrain()))
        {
            // The callback sets the route back to FREE once arrival becomes allowed, so a waiting
            // train gets another chance to reserve.
            connection.addArrivalAllowedListener(time, train.getMacroTrain(), (actualTime, self)->changeState(actualTime, SimRoute.State.FREE));
            // Other trains shall depart before this one arrives
            return false;
        }

        // Check which trains are on the platform
        Set<SimTrain> conflictingTrains = new HashSet<>();
        // Every locked section adds its owner, and the set collapses a train holding several
        // sections into one entry.
        for (SimLockingSection lockingSection : lockingSections)
        {
            if (lockingSection.isLocked())
            {
                conflictingTrains.add(lockingSection.getOwner());
            }
        }

        // The candidate is removed so that only other trains count. For example, sections locked
        // by A and B, with A asking, leave {B}, which passes. An empty set, or {B, C}, fails.
        conflictingTrains.remove(train);
        if (conflictingTrains.size() != 1)
        {
            // There's no train on the platform or there are too many trains
            return false;
        }

        MacroTrain trainOnPlatform = conflictingTrains.iterator().next().getMacroTrain();
        // The occupying train must be part of the same connection as the arriving one.
        if (!connection.isConnectingTrain(trainOnPlatform))
        {
            return false;
        }

        MacroTrainActualPathEntry trainOnPlatformEntry = connection.getEntry(trainOnPlatform);
        if (!trainOnPlatformEntry.isArrived())
        {
            // Reservation is retried through a state change to FREE when the occupying train
            // arrives.
            trainOnPlatformEntry.addArrivalListener((actualArrivalTime)->changeState(actualArrivalTime, SimRoute.State.FREE));
            // The train on the platform is not ready to depart yet (has not yet arrived)
            return false;
        }

        for (Map.Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet())
        {
            SwitchSimVertex switchVertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();

            // Only locked switches are checked, because unlocked ones can still be moved into the
            // required position.
            if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
            {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void doReserve(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextroutes)
    {
        // Release sections that are already reserved are skipped, so they are not notified twice.
        for (SimReleaseSection releaseSection : releaseSections)
        {
            if (!releaseSection.isReserved())
            {
                releaseSection.onRouteReserved(time, train);
            }
        }

        changeState(time, SimRoute.State.RESERVED, train);

        for (SimLockingSection lockingSection : lockingSections)
        {
            if (lockingSection.isLocked())
            {
                // Each section that was already locked, whether by this train or the occupying
                // one, is counted here. Only sections this train holds are locked again, and the
                // occupying train's sections are left untouched.
                ++reservedLockingSectionsCount;
                if (lockingSection.isLockedBy(train))
                {
                    lockingSection.lock(time, train);
                }
            }
            else
            {
                // Free sections are locked for the reserving train.
                lockingSection.lock(time, train);
            }
        }
    }

    /**
     * Assignment has no effect for this route class.
     */
    @Override
    public void assign(double time, SimTrain assignee)
    {
    }

    public MacroStation getMacroStation()
    {
        // For an exit starting signal, only the target signal's station is used. Otherwise the
        // starting signal's station wins, and the target signal's station is the fallback.
        if (getStartingSignal().getSignalFunction() == SignalFunction.EXIT)
        {
            MacroStation targetSignalStation = getTargetSignal().getStation();
            if (targetSignalStation != null)
            {
                return targetSignalStation;
            }
        }
        else
        {
            MacroStation startingSignalStation = getStartingSignal().getStation();
            if (startingSignalStation != null)
            {
                return startingSignalStation;
            }

            MacroStation targetSignalStation = getTargetSignal().getStation();
            if (targetSignalStation != null)
            {
                return targetSignalStation;
            }
        }

        // Reached when no applicable signal has a station.
        throw new IllegalStateException("Call-on route outside a station! " + this);
    }

    @Override
    protected RouteEntryAspectType getSteppedUpAspectType()
    {
        // TODO Check if this is valid in all implementation cases: what if the behaviour of the onboard signalling is to ignore that aspect? In AWS(VV) maybe it would show an A
        return RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK;
    }
}
