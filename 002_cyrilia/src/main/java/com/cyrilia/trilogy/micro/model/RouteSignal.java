/*
 * Wraps a movement-authority signal as it appears along one route, with its distance from the
 * route start, a flag for the last signal, and the places from which it can be seen. The
 * constructor works out once the earliest distance at which the signal becomes visible. The is*
 * queries classify the signal by its runtime type. All state is fixed at construction except the
 * contents of the two lists, which are kept as passed.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.signals.DistantSignal;
import com.cyrilia.trilogy.micro.model.items.signals.EndOfRouteBoard;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.RepeaterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StarterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.List;

public class RouteSignal
{
    private final MovementAuthoritySignal signal;
    private final double distance;
    private final boolean last;
    private final double firstVisibilityPointDistance;
    /**
     * Both visibility lists are stored as passed, not copied, so later changes by the caller show
     * through the getters but do not update firstVisibilityPointDistance.
     */
    private final List<MicroRoute.RouteSignalVisibilityInterval> visibilityIntervals;
    private final List<MicroRoute.RouteSignalVisibilityPoint> visibilityPoints;

    protected RouteSignal(MovementAuthoritySignal signal,
        double distance,
        boolean last,
        List<MicroRoute.RouteSignalVisibilityInterval> visibilityIntervals,
        List<MicroRoute.RouteSignalVisibilityPoint> visibilityPoints)
    {
        this.signal = signal;
        this.distance = distance;
        this.visibilityIntervals = visibilityIntervals;
        this.visibilityPoints = visibilityPoints;
        this.last = last;
        // Starts from the signal's own distance, so with no intervals or points the result is the
        // signal position. For example, distance 500 with an interval from 320 and a point at 410
        // gives 320. Both lists must be non-null because they are iterated here.
        double firstVisibilityPointDistance = this.distance;
        for (MicroRoute.RouteSignalVisibilityInterval visibilityInterval : visibilityIntervals)
        {
            firstVisibilityPointDistance
                = Math.min(firstVisibilityPointDistance, visibilityInterval.getFromDistance());
        }
        for (MicroRoute.RouteSignalVisibilityPoint visibilityPoint : visibilityPoints)
        {
            firstVisibilityPointDistance
                = Math.min(firstVisibilityPointDistance, visibilityPoint.getAtDistance());
        }
        this.firstVisibilityPointDistance = firstVisibilityPointDistance;
    }

    public MovementAuthoritySignal getSignal()
    {
        return signal;
    }

    public double getDistance()
    {
        return distance;
    }

    public List<MicroRoute.RouteSignalVisibilityInterval> getVisibilityIntervals()
    {
        return visibilityIntervals;
    }

    public List<MicroRoute.RouteSignalVisibilityPoint> getVisibilityPoints()
    {
        return visibilityPoints;
    }

    public boolean hasDistantInfo()
    {
        return signal.hasDistantInfo();
    }
    
    public double getFirstVisibilityPointDistance()
    {
        return firstVisibilityPointDistance;
    }

    /**
     * True when the wrapped signal is an EndOfRouteBoard.
     */
    public boolean isStartOfRouteBoard()
    {
        return signal instanceof EndOfRouteBoard;
    }

    /**
     * Exact comparison with 0.0: only a signal placed exactly at the route start counts as first.
     */
    public boolean isFirst()
    {
        return distance == 0.0;
    }

    public boolean isLast()
    {
        return last;
    }

    public boolean isMain()
    {
        return signal instanceof StopSignal;
    }

    public boolean isDistant()
    {
        return signal instanceof DistantSignal;
    }

    public boolean isRepeater()
    {
        return signal instanceof RepeaterSignal;
    }

    public boolean isStarter()
    {
        return signal instanceof StarterSignal;
    }

    /**
     * The && is evaluated left to right and stops early, so the cast runs only for StopSignal
     * instances. Any other signal type returns false without a ClassCastException.
     */
    public boolean isCommonExitSignal()
    {
        return signal instanceof StopSignal && ((StopSignal) signal).isCommonExitSignal();
    }

    @Override
    public String toString()
    {
        return signal.toString();
    }
}
