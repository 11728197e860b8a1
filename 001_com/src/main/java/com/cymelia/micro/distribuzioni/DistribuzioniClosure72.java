package com.cymelia.micro.distribuzioni;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks of jTableAssignDistributionsConnectionDelay to Distribuzioni, so the handler itself stays in that class.
 */
class DistribuzioniClosure72 extends MouseAdapter {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure72(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Fires only after press and release at the same spot; getClickCount tells double clicks
		// apart.
		distribuzioni.jTableAssignDistributionsConnectionDelayMouseClicked(e);
	}
	
}
