/*
 * Rejects any amendment action timed below a fixed minimum by throwing; e.g. with minimum 100, an
 * action at 99 throws and one at 100 passes. Other event types are ignored.
 */
package com.cyrilia.trilogy.simulation.amendments;

public class MinimumTimeAmendmentEventListener implements AmendmentEventListener {

	private final int minimumTime;
	
	public MinimumTimeAmendmentEventListener(int minTime) {
		minimumTime = minTime;
	}
	
	@Override
	public void onEvent(AmendmentEvent event) {
		if (event instanceof AmendmentAction) {
			AmendmentAction action = (AmendmentAction)event;
			if (action.getTime() < minimumTime) {
				throw new RuntimeException("Amendment action before minimum time: " + action.getDescription());
			}
		}
	}
}
