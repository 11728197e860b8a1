package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key releases of jTableAssignDistributionsOffPeakDwellTime to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure51 extends KeyAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure51(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// JTable's key bindings act on key press, so the selection has already moved when this
		// runs.
		distribuzioni.jTableAssignDistributionsOffPeakDwellTimeKeyReleased(e);
	}
	
}
