/*
 * Lets the tween engine read and write a SpinnerState's start and extent angles through a float
 * array, slot 0 for the start and slot 1 for the extent. getValues returns 2 as the count of
 * values written, and the tween type is ignored.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.tween.TweenAccessor;

class SpinnerListener implements TweenAccessor {

	final LoadingIndicator owner;

	SpinnerListener(LoadingIndicator proprietario) {
		this.owner = proprietario;
	}

	public int readState(SpinnerState state, int tweenType, float[] stato) {
		stato[0] = state.getStartAngle();
		stato[1] = state.getExtentAngle();
		return 2;
	}

	public void writeState(SpinnerState state, int tweenType, float[] newState) {
		state.setStartAngle(newState[0]);
		state.setExtentAngle(newState[1]);
	}
	
	@Override
	public void setValues(Object t, int tweenType, float[] stato) {
		writeState((SpinnerState)t, tweenType, stato);
	}
	
	@Override
	public int getValues(Object t, int tweenType, float[] stato) {
		return readState((SpinnerState)t, tweenType, stato);
	}

}
