/*
 * Release section built from a micro route release group, whose name, edges, switch positions and
 * effective release time are passed to the base class. On top of the base behaviour it locks every
 * switch of the group for the train when the route is reserved and unlocks those switches when the
 * route is released.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StandardSimReleaseSection extends AbstractSimReleaseSection {
	
	public StandardSimReleaseSection(
			MicroRouteReleaseGroup releaseGroup,
			SimEntityFactory factory,
			Scheduler scheduler) {
		super(releaseGroup.toString(), false, releaseGroup.getEdges(),
				releaseGroup.getSwitchPositions(),
				releaseGroup.getEffectiveReleaseTime(), factory, scheduler);
	}
	
	@Override
	public void onRouteReserved(double time, SimTrain train) {
		super.onRouteReserved(time, train);
		// The switches are locked only after the base reservation step has run; on release they
		// are likewise unlocked after the base release step.
		for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
			switchSimVertex.lock(time, train);
		}
	}
	
	@Override
	protected void onRouteReleased(double time, SimTrain train) {
		super.onRouteReleased(time, train);
		for (SwitchSimVertex switchSimVertex : switchPositions.keySet()) {
			switchSimVertex.unlock(time, train);
		}
	}

	
}
