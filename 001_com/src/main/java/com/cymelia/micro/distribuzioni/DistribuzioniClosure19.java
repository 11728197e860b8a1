package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jRadioButtonDeterministic to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure19 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure19(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires on every activation, even when the radio button was already selected before the
		// click.
		distribuzioni.jRadioButtonDeterministicActionPerformed(e);
	}
	
}
