package com.cyrilia.trilogy.simulator.incidents;

import com.cyrilia.trilogy.simulation.incidents.Incidents;

import java.util.Set;

/**
 * Source of incidents dependent context.
 * 
 * @see #getContext(Incidents)
 */
public interface IncidentContextSource {

    /**
     * Obtains the set of domain objects that provide support for an incident configuration.
     * 
     * @param incidents
     *            the set of incident configurations
     * @return the set of supporting objects (e.g. {@link PointOfInterestProvider PointsOfInterestProviders} or lists)
     */
    Set<Object> getContext(Incidents incidents);
}
