package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonCopyInitialToConnectionDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure74 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure74(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so long work in the handler blocks the window.
		distribuzioni.jButtonCopyInitialToConnectionDelayActionPerformed(e);
	}
	
}
