package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jComboBoxDistributionsConnectionDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure69 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure69(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A combo box fires this on every selection, including selections made from code, not only
		// by the user.
		distribuzioni.jComboBoxDistributionsConnectionDelayActionPerformed(e);
	}
	
}
