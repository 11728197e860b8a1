/*
 * Timer task that advances a ProgressAnimator owner's backward timeline and repaints until
 * progress reaches endValue, then marks target stopped, cancels the owner's timer and sets the
 * progress exactly.
 */
package com.cymelia.fondamentali.grafica.controlli;

import java.util.TimerTask;

class AnimationStep extends TimerTask {
	ProgressAnimator target;
	double endValue;
	final ProgressAnimator owner;
	
	AnimationStep(ProgressAnimator owner, ProgressAnimator target, double endValue) {
		this.owner = owner;
		this.target = target;
		this.endValue = endValue;
	}
	
	@Override
	public void run() {
		// The run also ends once the animator starts animating. With a 0.01 tolerance, endValue
		// 0.5 and progress 0.495 finish the run, and progress is snapped to 0.5.
		if (!this.owner.animating && this.owner.owner.getProgress() < this.endValue - 0.01d) {
			if (this.owner.owner.backwardTimeline != null)
				this.owner.owner.backwardTimeline.update(1.0f);
			this.owner.owner.pannelloGrafico.repaint();
		}
		else {
			this.target.stopped = true;
			this.owner.timer.cancel();
			this.owner.owner.setProgress(this.endValue);
		}
	}
}
