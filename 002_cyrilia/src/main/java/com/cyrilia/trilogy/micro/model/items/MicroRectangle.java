/*
 * A rectangle shape with a corner radius and an optional fill colour. Each setter stores the value
 * and fires an event carrying the setter itself for undo.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.micro.model.MicroModel;

import java.awt.Color;
import java.awt.Point;

public class MicroRectangle extends MicroShape {

	protected boolean fill = false;

	protected Color fillColor = Color.BLACK;

	/**
	 * Corner radius starts at 1; setRadius stores any value without clamping.
	 */
	protected int radius = 1;

	public MicroRectangle(MicroModel model, String label) {
		super(model, label, new Point(10, 10));
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		var value = this.radius;
		this.radius = radius;
		propertyChangeSupport.firePropertyChange(PROP_RADIUS, value, radius, this::setRadius);
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		var oldValue = this.fill;
		this.fill = fill;
		propertyChangeSupport.firePropertyChange(PROP_FILL, oldValue, fill, this::setFill);
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		var oldColor = this.fillColor;
		this.fillColor = fillColor;
		propertyChangeSupport.firePropertyChange(PROP_FILL_COLOR, oldColor, fillColor, this::setFillColor);
	}
}
