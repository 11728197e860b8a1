/*
 * Speed constraint at a platform start that applies only when the train's journal names this
 * operation control point as its next passenger revenue stop. Both isMet and isEnabled fetch the
 * journal from the train's lookup and run the same check, so a train not stopping here sees the
 * point disabled and the constraint met.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformStartPointOfInterest extends AbstractPartialDistancePointOfInterest implements ConditionallyEnabledPointOfInterest, Constraint {
	private static final Logger logger = LoggerFactory.getLogger(PlatformStartPointOfInterest.class);
	
	private final OperationControlPoint ocp;
	private final double speed;
	
	public PlatformStartPointOfInterest(OperationControlPoint ocp, double speed, double offset, String description) {
		super(offset, description);
		this.ocp = ocp;
		this.speed = speed;
	}
	
	@Override
	public boolean isMet(SimTrainStateQuery state) {
		SimTrainJournal journal = state.getTrain().lookup(SimTrainJournal.class);
		
		// When the train's next passenger revenue stop is elsewhere, the constraint is satisfied
		// whatever the speed.
		if (!journal.nextPassengerRevenueStopAt(ocp)) {
			return true;
		}
		
		// Otherwise the speed at this point's partial distance must not exceed the limit: with a
		// speed of 10, a value of 10 passes and 12 fails.
		return state.getSpeedAtDistance(partialDistance) <= speed;
	}

	@Override
	public boolean isEnabled(SimTrain simTrain) {
		SimTrainJournal journal = simTrain.lookup(SimTrainJournal.class);
		return journal.nextPassengerRevenueStopAt(ocp);
	}

	public double getSpeed() {
		return speed;
	}
	
}
