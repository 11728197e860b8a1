package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item changes of jCheckBoxGenerateLognormalAcceleration to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure78 implements ItemListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure78(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Called on both selection and deselection; the handler must read the new state to tell
		// them apart.
		distribuzioni.jCheckBoxGenerateLognormalAccelerationItemStateChanged(e);
	}
	
}
