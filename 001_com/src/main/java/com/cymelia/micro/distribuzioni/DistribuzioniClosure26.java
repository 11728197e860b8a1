package com.cymelia.micro.distribuzioni;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards showings of jPanelStochastic to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure26 extends ComponentAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure26(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Fires only when this panel's own visibility turns on, not when its window first appears.
		distribuzioni.jPanelStochasticComponentShown(e);
	}
	
}
