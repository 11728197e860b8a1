/*
 * Holds the arc's start and extent angles, which the tween writes and LoadingIndicator.disegna
 * reads on each paint; both start at zero.
 */
package com.cymelia.fondamentali.grafica.controlli;

class SpinnerState {

	final LoadingIndicator owner;
	float startAngle, extentAngle;

	SpinnerState(LoadingIndicator proprietario) {
		this.owner = proprietario;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getExtentAngle() {
		return extentAngle;
	}

	public void setStartAngle(float ang) {
		this.startAngle = ang;
	}

	public void setExtentAngle(float ang) {
		this.extentAngle = ang;
	}
}
