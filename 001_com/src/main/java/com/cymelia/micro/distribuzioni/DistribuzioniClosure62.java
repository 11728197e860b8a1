package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of jComboBoxDistributionsDepartureInaccuracy to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure62 implements ActionListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure62(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Also fires when code calls setSelectedItem, so programmatic updates of the combo run
		// this handler too.
		distribuzioni.jComboBoxDistributionsDepartureInaccuracyActionPerformed(e);
	}
	
}
