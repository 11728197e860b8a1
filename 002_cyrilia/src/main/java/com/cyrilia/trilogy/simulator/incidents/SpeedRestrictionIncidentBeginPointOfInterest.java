/*
 * A constraint point at a partial distance marking where a speed-restriction incident begins. It
 * copies the configured speed limit at construction and reports the constraint met only once the
 * train is slow enough both at this point and at the end of the step.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.templates.SpeedRestrictionIncidentConfiguration;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;

public class SpeedRestrictionIncidentBeginPointOfInterest extends AbstractPartialDistancePointOfInterest implements Constraint {

	private final IncidentInstance<? extends SpeedRestrictionIncidentConfiguration> incidentInstance;
	private final double speed;

	public SpeedRestrictionIncidentBeginPointOfInterest(final double partialDistance, final IncidentInstance<? extends SpeedRestrictionIncidentConfiguration> incidentInstance) {
		super(partialDistance, "Begin " + incidentInstance.getTitle());

		this.incidentInstance = incidentInstance;
		// The configured speed is read once here, so a later change to the configuration is not
		// seen by this point.
		this.speed = incidentInstance.getConfiguration().getSpeed();
	}

	@Override
	public boolean isMet(final SimTrainStateQuery state) {

		final double speedAtPOI = state.getSpeedAtDistance(this.partialDistance);
		final double finalSpeed = state.getFinalSpeed();

		final double cruisingFactor = state.getPerformances().getCruising();

		// The limit is the configured speed scaled by the cruising factor, and both comparisons
		// are inclusive; for example, speed 20 with factor 0.9 gives 18, so speeds 18 and 17.5
		// pass but 18.1 at either place fails.
		return finalSpeed <= (speed * cruisingFactor) && speedAtPOI <= (speed * cruisingFactor);
	}

	public double getSpeed() {
		return speed;
	}

	public IncidentInstance<? extends SpeedRestrictionIncidentConfiguration> getIncidentInstance() {
		return incidentInstance;
	}

	public String getIncidentTitle() {
		return incidentInstance.getTitle();
	}
}
