package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SimRouteOverlap extends SimReleaseSection {

	@Override
	public default double getReservationLength() {
		// An overlap holds no reservation length of its own.
		return 0;
	}
	
	/**
	 * Two forms: one for a given train and time, one with no arguments.
	 */
	public boolean canBeLocked(double time, SimTrain train);

	public boolean canBeLocked();
	
	public void addSimRouteOverlapListener(SimRouteOverlapListener l);

	public void removeSimRouteOverlapListener(SimRouteOverlapListener l);

	public interface SimRouteOverlapListener {
		public void available(SimRouteOverlap overlap, double time, SimTrain owner);
		public void unavailable(SimRouteOverlap overlap, double time, SimTrain owner);
	}
}
