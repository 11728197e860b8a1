package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonAssignDistributionOffPeak to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure58 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure58(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires on mouse click, keyboard activation or doClick(), always on the event dispatch
		// thread.
		distribuzioni.jButtonAssignDistributionOffPeakActionPerformed(e);
	}
	
}
