/*
 * Declares a release section with a reservation length, which is reserved when a train's route is
 * reserved and freed through release, forceRelease or forceReleaseAhead.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SimReleaseSection extends SimEntity {

	public double getReservationLength();

	public void onRouteReserved(double time, SimTrain train);

	public void release(double time, SimTrain train);
	
	public void forceRelease(double time, SimTrain train);

    public void forceReleaseAhead(double time, SimTrain train);
	
	public boolean isReservedTo(SimTrain train);
	
	public boolean isReserved();
	
}
