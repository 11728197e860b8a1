/*
 * Marks the partial distance where a speed-restriction incident ends. It carries only the incident
 * and an "End " label built from its title, and, unlike the begin point, imposes no constraint.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;

public class SpeedRestrictionIncidentEndPointOfInterest extends AbstractPartialDistancePointOfInterest {

	private final IncidentInstance<?> incidentInstance;

	public SpeedRestrictionIncidentEndPointOfInterest(final double partialDistance, final IncidentInstance<?> incidentInstance) {
		super(partialDistance, "End " + incidentInstance.getTitle());

		this.incidentInstance = incidentInstance;
	}

	public IncidentInstance<?> getIncidentInstance() {
		return incidentInstance;
	}

	public String getIncidentTitle() {
		return incidentInstance.getTitle();
	}
}
