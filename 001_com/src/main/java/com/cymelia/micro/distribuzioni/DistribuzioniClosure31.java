package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonDeleteSelectedDistributions to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure31 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure31(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so a slow handler freezes the window until it
		// returns.
		distribuzioni.jButtonDeleteSelectedDistributionsActionPerformed(e);
	}
	
}
