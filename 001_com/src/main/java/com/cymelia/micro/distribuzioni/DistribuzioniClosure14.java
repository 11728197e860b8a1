package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonScegliCartellaTimetable to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure14 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure14(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged, so the handler in Distribuzioni cannot be private.
		distribuzioni.jButtonScegliCartellaTimetableActionPerformed(e);
	}
	
}
