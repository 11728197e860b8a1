package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonReplaceWithFittedDistributionsInitialDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure41 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure41(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so fitting work here blocks the interface until it
		// returns.
		distribuzioni.jButtonReplaceWithFittedDistributionsInitialDelayActionPerformed(e);
	}
	
}
