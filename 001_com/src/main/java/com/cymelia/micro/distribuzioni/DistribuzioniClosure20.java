package com.cymelia.micro.distribuzioni;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards state changes of jRadioButtonStochastic to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure20 implements ChangeListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure20(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Change events also come from rollover, press and arming, so this runs several times per
		// click.
		distribuzioni.jRadioButtonStochasticStateChanged(e);
	}
	
}
