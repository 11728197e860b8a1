package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key releases of jTableAssignDistributionsInitialDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure43 extends KeyAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure43(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// JTable's key bindings act on key press, so the selection has already moved when this
		// runs.
		distribuzioni.jTableAssignDistributionsInitialDelayKeyReleased(e);
	}
	
}
