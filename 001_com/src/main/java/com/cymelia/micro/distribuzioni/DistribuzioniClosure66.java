package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key releases of jTableAssignDistributionsDepartureInaccuracy to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure66 extends KeyAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure66(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Fires for every key released while the table has focus, including arrow and tab keys.
		distribuzioni.jTableAssignDistributionsDepartureInaccuracyKeyReleased(e);
	}
	
}
