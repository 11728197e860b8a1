package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.tween.TweenAccessor;

class AnimatedValuesAccessor implements TweenAccessor {
	public static final int TARGET_WIDTH = 1;
	public static final int TARGET_HEIGHT = 2;
	public static final int TARGET_BOTH = 3;

	final CrossMarkWidget owner;

	AnimatedValuesAccessor(CrossMarkWidget owner) {
		this.owner = owner;
	}

	/**
	 * @param values AnimatedValues oggetto di cui si vogliono leggere i valori
	 * @param type Indica l'identificativo dei valori da leggere TARGET_WIDTH/TARGET_HEIGHT/TARGET_BOTH
	 * @param buff Riferimento al buffer in cui vengono scritti i valori
	 * @return Numero di valori salvati nel buffer
	 */

	public int readValues(AnimatedValues values, int type, float[] buff) {		
		// buff must hold at least two floats for TARGET_BOTH; the return value is how many slots
		// were filled.
		switch(type) {
		case TARGET_WIDTH:
			buff[0] = values.getWidth();
			return 1;
		case TARGET_HEIGHT:
			buff[0] = values.getHeight();
			return 1;
		case TARGET_BOTH:
			buff[0] = values.getWidth();
			buff[1] = values.getHeight();
			return 2;
		default:
			// Unknown types return -1, and the assert only fires when assertions are enabled.
			assert false;
			return -1;
		}
	}

	/**
	 * Reads buff in the same order readValues writes it: width first, then height.
	 */
	public void writeValues(AnimatedValues values, int type, float[] buff) {
		switch(type) {
		case TARGET_WIDTH:
			values.setWidth(buff[0]);
			break;
		case TARGET_HEIGHT:
			values.setHeight(buff[0]);
			break;
		case TARGET_BOTH:
			values.setWidth(buff[0]);
			values.setHeight(buff[1]);
			break;			
		default:
			assert false;
		}
	}

	@Override
	public void setValues(Object target, int tweenType, float[] newValues) {
		writeValues((AnimatedValues)target, tweenType, newValues);

	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues) {
		return readValues((AnimatedValues)target, tweenType, returnValues);
	}
}
