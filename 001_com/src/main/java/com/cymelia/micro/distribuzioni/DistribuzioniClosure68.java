package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonRemoveAssignmentsConnectionDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure68 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure68(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so the window stays unresponsive until the handler
		// returns.
		distribuzioni.jButtonRemoveAssignmentsConnectionDelayActionPerformed(e);
	}
	
}
