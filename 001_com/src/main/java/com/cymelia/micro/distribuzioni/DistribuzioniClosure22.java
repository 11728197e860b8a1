package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonSalva to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure22 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure22(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread; long work here blocks the interface until it returns.
		distribuzioni.jButtonSalvaActionPerformed(e);
	}
	
}
