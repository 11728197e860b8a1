/*
 * Forwards each item event it receives to the held Distribuzioni's
 * jComboBoxTipiCodiceItemStateChanged method, passing the event unchanged.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DistribuzioniClosure9 implements ItemListener {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure9(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		distribuzioni.jComboBoxTipiCodiceItemStateChanged(e);
	}
	
}
