package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jButtonCutAllSelectedCustomDwellTime to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure52 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure52(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Also triggered by keyboard activation or doClick(), not only by a mouse click on this
		// button.
		distribuzioni.jButtonCutAllSelectedCustomDwellTimeActionPerformed(e);
	}
	
}
