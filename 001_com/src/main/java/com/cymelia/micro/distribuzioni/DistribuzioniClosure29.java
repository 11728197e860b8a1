package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonEditSelectedDistribution to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure29 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure29(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires on mouse click, keyboard activation or doClick(), always on the event dispatch
		// thread.
		distribuzioni.jButtonEditSelectedDistributionActionPerformed(e);
	}
	
}
