/*
 * Point of interest that, when notified, tells its route that the first release group of a given
 * release section has been freed, passing along the event time and the train. The offset and
 * description go to the partial-distance superclass, while the route and section are kept for the
 * callback.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstReleaseGroupFreedPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
	
	private static final Logger logger = LoggerFactory.getLogger(FirstReleaseGroupFreedPointOfInterest.class);
	
	private final SimRoute route;
	private final SimReleaseSection releaseSection;
	
	public FirstReleaseGroupFreedPointOfInterest(double offset, String description, SimRoute route, SimReleaseSection releaseSection) {
		super(offset, description);
		this.route = route;
		this.releaseSection = releaseSection;
	}

	@Override
	public void notify(double time, Step currentStep, SimTrain simTrain) {
		// The current step is not used; only the time, the release section and the train reach the
		// route.
		route.firstReleaseGroupFreed(time, releaseSection, simTrain);
	}
	
}
