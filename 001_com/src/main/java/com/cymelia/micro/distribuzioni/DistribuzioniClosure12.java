package com.cymelia.micro.distribuzioni;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focus losses of jTextFieldAdhesion to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure12 extends FocusAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure12(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Passes the event unchanged, so the handler cannot be private to Distribuzioni.
		distribuzioni.jTextFieldAdhesionFocusLost(e);
	}
	
}
