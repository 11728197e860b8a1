/*
 * Ticks a LoadingIndicator from a java.util.Timer every 10 ms: each run advances its timeline by
 * one and repaints, until the owner is closed, when the timer is cancelled.
 */
package com.cymelia.fondamentali.grafica.controlli;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

class AnimationTask extends TimerTask {
	
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	Timer timer = new Timer();

	final LoadingIndicator owner;

	AnimationTask(LoadingIndicator proprietario) {
		super();
		this.owner = proprietario;
	}

	/**
	 * A TimerTask can be scheduled only once, so start must be called a single time per instance.
	 */
	final void start() {
		timer.schedule(this, 0, 10);
	}

	@Override
	public void run() {
		if (!owner.closed) {
			owner.animator.update(1);
			owner.pannelloGrafico.repaint();
		} else {
			timer.cancel();
		}
	}

}
