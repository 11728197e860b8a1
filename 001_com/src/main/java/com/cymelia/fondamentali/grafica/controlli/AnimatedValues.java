/*
 * Holds the float values behind CrossMarkWidget's animated cross. Width and height are the values
 * its tween reads and writes through AnimatedValuesAccessor. Scale, angle and the two positions
 * are set once in the widget's constructor and read directly when drawing.
 */
package com.cymelia.fondamentali.grafica.controlli;

class AnimatedValues {

	final CrossMarkWidget owner;

	AnimatedValues(CrossMarkWidget owner) {
		this.owner = owner;
	}

	private float width;
	private float height;
	private float scale;
	private float angle;
	/**
	 * CrossMarkWidget.disegna reads these two fields directly as the label box size, not through
	 * the getters.
	 */
	float posX;
	float posY;

	public float getScale () {
		return scale;
	}

	public void setScale (float scale) {
		this.scale = scale;
	}

	public float getAngle () {
		return angle;
	}

	public void setAngle (float angle) {
		this.angle = angle;
	}

	public float getPosX () {
		return posX;
	}

	public void setPosX (float posX) {
		this.posX = posX;
	}

	public float getPosY () {
		return posY;
	}

	public void setPosY (float posY) {
		this.posY = posY;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;				
	}
}
