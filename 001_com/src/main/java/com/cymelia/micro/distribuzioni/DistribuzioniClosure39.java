package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jComboBoxDistributionsInitialDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure39 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure39(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Also fires when code calls setSelectedItem, so programmatic updates of the combo run
		// this handler too.
		distribuzioni.jComboBoxDistributionsInitialDelayActionPerformed(e);
	}
	
}
