package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonConfermaLista to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure11 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure11(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged, so the handler must stay visible within this package.
		distribuzioni.jButtonConfermaListaActionPerformed(e);
	}
	
}
