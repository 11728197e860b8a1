/*
 * Extends the incident configuration contract with a marker name and a speed value.
 */
package com.cyrilia.trilogy.simulation.incidents.templates;

import com.cyrilia.trilogy.simulation.incidents.IncidentConfiguration;

public interface SpeedRestrictionIncidentConfiguration extends IncidentConfiguration {

	public String getMarkerName();
	public double getSpeed();
}
