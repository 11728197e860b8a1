/*
 * Turns a section insulator on the train's path into a point of interest at a partial distance
 * along the path. When the train reaches that point, it posts a crossing event to the simulation's
 * event sink, carrying the time, the train and the insulator.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi.powermodelling;

import com.cyrilia.trilogy.micro.model.items.powermodelling.SectionInsulator;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.events.powermodelling.SimTrainSectionInsulatorCrossedEvent;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

/**
 * A notifiable point of interest labelled with the insulator's name or id.
 */
public class SectionInsulatorPointOfInterest
	extends AbstractPartialDistancePointOfInterest
	implements NotifiablePointOfInterest
{
	private final SectionInsulator sectioninsulator;

	public SectionInsulatorPointOfInterest(double offset, SectionInsulator sectioninsulator)
	{
		super(offset, sectioninsulator.getNameOrId());
		this.sectioninsulator = sectioninsulator;
	}

	@Override
	public void notify(double time, Step currentStep, SimTrain simTrain)
	{
		// The event sink is found through the train's own lookup, so each train posts to whatever
		// sink its context provides.
		simTrain.lookup(SimEventsSink.class)
			.post(new SimTrainSectionInsulatorCrossedEvent(time, simTrain, sectioninsulator));
	}
}
