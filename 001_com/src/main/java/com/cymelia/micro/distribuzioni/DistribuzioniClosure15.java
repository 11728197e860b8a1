package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonScegliCartellaRollingStock to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure15 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure15(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged, so the handler must stay visible within this package.
		distribuzioni.jButtonScegliCartellaRollingStockActionPerformed(e);
	}
	
}
