/*
 * Describes a route overlap by its type, paths, release time and release trigger.
 */
package com.cyrilia.trilogy.micro.model;

import java.util.List;

public interface MicroRouteOverlap {

    public MicroRouteOverlapType getType();

    public List<MicroRouteOverlapPath> getPaths();

    public Integer getReleaseTime();

    public MicroRouteOverlapReleaseTrigger getReleaseTrigger();

}
