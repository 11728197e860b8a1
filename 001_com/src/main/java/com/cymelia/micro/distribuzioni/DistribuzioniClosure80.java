package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item changes of jCheckBoxGenerateLognormalCruising to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure80 implements ItemListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure80(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Called on both selection and deselection; the handler must read the new state itself.
		distribuzioni.jCheckBoxGenerateLognormalCruisingItemStateChanged(e);
	}
	
}
