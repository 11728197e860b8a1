package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jRadioButtonStochastic to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure21 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure21(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires once per activation, unlike the ChangeListener on the same button in
		// DistribuzioniClosure20.
		distribuzioni.jRadioButtonStochasticActionPerformed(e);
	}
	
}
