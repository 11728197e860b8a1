/*
 * Listener that ignores every footprint notification, shared as one instance and used by
 * StandardSimTrainFootprint when no listener is given.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

public final class VoidSimTrainFootprintListener implements SimTrainFootprintListener {

	private static final VoidSimTrainFootprintListener INSTANCE = new VoidSimTrainFootprintListener();
	
	public static SimTrainFootprintListener getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain one.
	 */
	private VoidSimTrainFootprintListener() {
		
	}
	
	@Override
	public void edgeOccupied(SimTrainPathEdge edge, double distance) {
		
	}

}
