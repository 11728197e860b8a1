package com.cymelia.micro.distribuzioni;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks of jTableAssignDistributionsOffPeakDwellTime to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure50 extends MouseAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure50(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Fires only if press and release happen without movement between them; a drag reports no
		// click at all.
		distribuzioni.jTableAssignDistributionsOffPeakDwellTimeMouseClicked(e);
	}
	
}
