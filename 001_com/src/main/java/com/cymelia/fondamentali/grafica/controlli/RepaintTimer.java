/*
 * Drives CrossMarkWidget on a java.util.Timer thread: every 10 ms it advances the timeline by 1.0
 * and repaints, until the widget is closed.
 */
package com.cymelia.fondamentali.grafica.controlli;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

class RepaintTimer extends TimerTask {

	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Timer timer = new Timer();

	final CrossMarkWidget owner;

	RepaintTimer(CrossMarkWidget owner) {
		this.owner = owner;
	}

	/**
	 * Call this only once, since a TimerTask can be scheduled only one time.
	 */
	final void start() {
		this.timer.schedule(this, 0, 10);
	}

	@Override
	public void run() {
		if (! this.owner.closed) {
			this.owner.animator.update(1.0f);
			this.owner.pannelloGrafico.repaint();
		}
		else
			this.timer.cancel();
	}		
}
