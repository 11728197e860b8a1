/*
 * Presents the overlap settings of one MicroRoute as a MicroRouteOverlap. It keeps no state of its
 * own: every getter and setter reads from or writes to the wrapped route. Two wrappers are
 * therefore equal whenever they wrap equal routes, so a newly created wrapper matches an existing
 * one for the same route.
 */
package com.cyrilia.trilogy.micro.model;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class StandardMicroRouteOverlap implements MicroRouteOverlap
{
    public static final String PROP_TYPE = "type";
    public static final String PROP_RELEASE_TRIGGER = "releaseTrigger";

    private final MicroRoute microRoute;

    public StandardMicroRouteOverlap(MicroRoute microRoute)
    {
        this.microRoute = microRoute;
    }

    @Override
    public Integer getReleaseTime()
    {
        return microRoute.getOverlapReleaseTime();
    }

    public void setReleaseTime(Integer overlapReleaseTime)
    {
        microRoute.setOverlapReleaseTime(overlapReleaseTime);
    }

    @Override
    public MicroRouteOverlapReleaseTrigger getReleaseTrigger()
    {
        return microRoute.getOverlapReleaseTrigger();
    }

    public void setReleaseTrigger(MicroRouteOverlapReleaseTrigger overlapReleaseTrigger)
    {
        microRoute.setOverlapReleaseTrigger(overlapReleaseTrigger);
    }

    public Collection<MicroRouteOverlapType> getAvailableTypes()
    {
        return microRoute.getAvailableOverlapTypes();
    }

    @Override
    public MicroRouteOverlapType getType()
    {
        return microRoute.getOverlapType();
    }

    public void setType(MicroRouteOverlapType overlapType)
    {
        microRoute.setOverlapType(overlapType);
    }

    @Override
    public List<MicroRouteOverlapPath> getPaths()
    {
        return microRoute.getOverlapPaths();
    }

    /**
     * The hash depends only on the route, matching equals. Objects.hashCode gives 0 for a null
     * route, so a wrapper around null hashes to 3 * 97 + 0 = 291.
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 97 * hash + Objects.hashCode(this.microRoute);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing exact classes means an instance of a subclass is never equal to an instance of
        // this class, even when both wrap the same route.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final StandardMicroRouteOverlap other = (StandardMicroRouteOverlap) obj;
        if (!Objects.equals(this.microRoute, other.microRoute))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "Overlap of " + microRoute.toString();
    }
}
