/*
 * Runs the layer's lookup of locality coordinates from the internet on its own thread. Two panels
 * are hidden for the duration and restored afterwards, then the list of localities without
 * coordinates is refreshed.
 */
package com.cymelia.graforete2;

import java.awt.EventQueue;

class PannelloControlloGrafoReteClosure70 extends Thread {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure70 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void run() {
		// The current visibility of both panels is saved first, so the exact prior state can be
		// restored later.
		boolean bholder1 = pannello.grafoRete.jPanelControllo.isVisible();
		boolean bholder2 = pannello.grafoRete.jPanelAffiancato.isVisible();
		pannello.grafoRete.jPanelControllo.setVisible(false);
		pannello.grafoRete.jPanelAffiancato.setVisible(false);
		try {
			// This thread is passed in as an argument. The finally block restores the panels'
			// visibility even if the lookup throws, but in that case the refresh and the clearing
			// below are skipped.
			pannello.grafoRete.getLayerInfrastruttura().ricavaCoordinateLocalitaDaInternet(this);
		} finally {
			pannello.grafoRete.jPanelControllo.setVisible(bholder1);
			pannello.grafoRete.jPanelAffiancato.setVisible(bholder2);
		}
		// The refresh is queued on the event dispatch thread rather than run on this worker
		// thread.
		EventQueue.invokeLater(() -> {
			pannello.aggiornaLocalitaSenzaCoordinate();
		});
		// Clearing this field marks on the panel that no positioning thread is running.
		pannello.threadPosizionamentoLocalita = null;
	}

}
