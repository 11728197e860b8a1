package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonReplaceWithFittedDistributionsDwellTime to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure59 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure59(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so fitting work here blocks the interface until it
		// returns.
		distribuzioni.jButtonReplaceWithFittedDistributionsDwellTimeActionPerformed(e);
	}
	
}
