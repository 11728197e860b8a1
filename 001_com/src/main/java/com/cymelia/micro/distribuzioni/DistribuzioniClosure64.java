package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonReplaceWithFittedDistributionsDepartureInaccuracy to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure64 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure64(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so fitting work here blocks the whole interface until
		// it returns.
		distribuzioni.jButtonReplaceWithFittedDistributionsDepartureInaccuracyActionPerformed(e);
	}
	
}
