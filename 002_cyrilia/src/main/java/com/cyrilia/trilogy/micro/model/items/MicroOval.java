/*
 * An oval shape that adds an optional fill and a fill colour to the base shape. Each setter fires
 * an event carrying itself for undo, and propertyChange only defers to the base class.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.micro.model.MicroModel;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeEvent;

public class MicroOval extends MicroShape {

	/**
	 * Starts unfilled, with black as the fill colour.
	 */
	protected boolean fill = false;

	protected Color fillColor = Color.BLACK;

	public MicroOval(MicroModel model, String label) {
		super(model, label, new Point(10, 10));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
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
