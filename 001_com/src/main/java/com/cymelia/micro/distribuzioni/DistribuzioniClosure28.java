package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonAddDistributionFromFile to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure28 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure28(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread; any file reading here blocks the interface until it
		// returns.
		distribuzioni.jButtonAddDistributionFromFileActionPerformed(e);
	}
	
}
