/*
 * Extends the incident configuration contract with braking trigger values. The release speed and
 * route release time are boxed, so unlike the primitive getters they may return null.
 */
package com.cyrilia.trilogy.simulation.incidents.templates;

import com.cyrilia.trilogy.simulation.incidents.IncidentConfiguration;

public interface DriverInitiatedBrakingConfiguration extends IncidentConfiguration {
	
	public String getMarkerName();
	public double getTriggerTrainBrakingPerformance();
	public double getTriggerTrainTargetSpeed();
	public Double getTriggerTrainReleaseSpeed();
	public int getTriggerTrainWaitTime();
	public Integer getRoutesReleaseTime();
}
