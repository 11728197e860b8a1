package com.cymelia.micro.distribuzioni;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window closings of the frame to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure8 extends WindowAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure8(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Fires when closing is requested; whether the frame closes depends on its default close
		// operation.
		distribuzioni.formWindowClosing(e);
	}
	
}
