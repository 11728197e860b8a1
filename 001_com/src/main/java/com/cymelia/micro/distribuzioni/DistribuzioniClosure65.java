package com.cymelia.micro.distribuzioni;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks of jTableAssignDistributionsDepartureInaccuracy to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure65 extends MouseAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure65(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Fires only if press and release happen without movement between them; a drag reports no
		// click.
		distribuzioni.jTableAssignDistributionsDepartureInaccuracyMouseClicked(e);
	}
	
}
