package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonExportSelectedDistributions to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure34 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure34(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread; file writing here blocks the interface until it
		// returns.
		distribuzioni.jButtonExportSelectedDistributionsActionPerformed(e);
	}
	
}
