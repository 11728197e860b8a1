/*
 * A line shape whose end points A and B are stored separately from the shape's box. Each point
 * setter swaps in the new point and fires a line-points event that carries the setter for undo.
 * setLinePoints replaces both points in one event, or fires no event when silent.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.micro.model.MicroModel;

import java.awt.Point;

public class MicroLine extends MicroShape {

	protected Point linePointA;

	protected Point linePointB;

	public MicroLine(MicroModel model, String label) {
		super(model, label, new Point(10, 10));
		linePointA = new Point(0, 0);
		// With the default 10×10 dimensions this is (0, 0), the same as point A.
		linePointB = new Point(dimensions.x - dimensions.y, 0);
	}

	public Point getLinePointA() {
		return linePointA;
	}

	public void setLinePointA(Point linePointA) {
		var old = this.linePointA;
		this.linePointA = linePointA;
		propertyChangeSupport.firePropertyChange(PROP_LINE_POINTS, old, linePointA, this::setLinePointA);
	}

	public Point getLinePointB() {
		return linePointB;
	}

	public void setLinePointB(Point linePointB) {
		var old = this.linePointB;
		this.linePointB = linePointB;
		propertyChangeSupport.firePropertyChange(PROP_LINE_POINTS, old, linePointB, this::setLinePointB);
	}

	public void setLinePoints(Point[] points) {
		setLinePoints(points, false);
	}

	public void setLinePoints(Point[] points, boolean silent) {
		// Needs an array of at least two points; when both equal the current ones, nothing changes
		// and no event fires.
		if (points[0].equals(linePointA) && points[1].equals(linePointB)) {
			return;
		}

		Point[] old = new Point[] { linePointA, linePointB };
		linePointA = points[0];
		linePointB = points[1];
		if (!silent) {
			propertyChangeSupport.firePropertyChange(PROP_LINE_POINTS, old, points, this::setLinePoints);
		}
	}

	@Override
	public void setDimensions(Point dimensions) {
		// Unlike the base class, it passes the dimensions straight to the combined resize event
		// without clamping them to at least 1.
		resizeHandle(dimensions, location);
	}

}
