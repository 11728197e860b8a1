package com.cymelia.graforete2;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that moves a train back and forth along one arc, with progress running between 0 and
 * just over 3600.
 */
class PannelloControlloGrafoRete$TrenoAnimationDebug extends TimerTask {
	double progr = 0;
	boolean inv = false;
	int id;
	int idArco;
	Toolkit toolkit;
	Timer timer;
	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoRete$TrenoAnimationDebug(PannelloControlloGrafoRete pannello, int id, int idArco) {
		this.pannello = pannello;
		this.id = id;
		this.idArco = idArco;
		toolkit = Toolkit.getDefaultToolkit();
		timer = new Timer();
		// Starts immediately and runs every 5 ms; each run moves the train 10 units, so one full
		// sweep takes 361 steps, about 1.8 seconds.
		timer.schedule(this, 0, 5);
	}

	public void run() {
		if (inv) progr -= 10; else progr += 10;
		// Progress can reach 3610 before reversing, because the check comes after the step.
		if (progr > 3600) {
			inv = true;
		}
		if (progr <= 0) {
			inv = false;
		}
		// The progress value is truncated to an int for positioning.
		pannello.grafoRete.getLayerInfrastruttura().posizionaTrenoSuArco(id, idArco, (int) progr);
		pannello.pannelloRete.repaint();
	}
}
