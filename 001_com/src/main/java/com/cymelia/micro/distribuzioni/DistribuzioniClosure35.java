package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonExportAllDistributions to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure35 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure35(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires on mouse click, keyboard activation or doClick(), always on the event dispatch
		// thread.
		distribuzioni.jButtonExportAllDistributionsActionPerformed(e);
	}
	
}
