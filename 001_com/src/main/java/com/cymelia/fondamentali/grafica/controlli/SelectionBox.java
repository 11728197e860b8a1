/*
 * Draws a rubber-band selection rectangle between a start point and an end point set by the
 * caller, as a translucent fill with a rounded black border. Min and max normalise the rectangle,
 * so it is correct in any drag direction, and getBounds returns the same normalised box. Nothing
 * is drawn, and getBounds returns null, until both points are set.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashSet;

public class SelectionBox extends GraphicLayer {

	private AffineTransform transform = new AffineTransform();
	private static Color selectionFill = new Color(0, 0, 0, 50);
	private static Stroke solidStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_ROUND);
	/**
	 * Dashes and gaps are both 3 pixels long.
	 */
	private static Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND, 6, new float[] {3}, 0);
	/**
	 * Both points are needed; hasSelection, getBounds and isDraggingRight all test both for null.
	 */
	private Point startPoint = null, endPoint = null;

	public SelectionBox(LayerPanel pannelloGrafico)  {
		super(pannelloGrafico);
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<GraphicObject>();
	}

	/**
	 * Overridden to ignore requests, so this layer keeps whatever back-buffer setting its
	 * superclass starts with.
	 */
	@Override
	public void setUsaBackBuffer(boolean usaBackBuffer) {
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}
	
	@Override
	public void disegna(Graphics2D g) {
		Stroke oldStroke = g.getStroke();
		int x, y, w, h;
		if (startPoint != null && endPoint != null) {
			g.setColor(selectionFill);
			Point min = new Point();
			Point max = new Point();
			// Example: start (50,40) and end (10,90) give x 10, y 40, w 40, h 50, and since end.x
			// is less than start.x the border is dashed.
			min.x = Math.min(startPoint.x, endPoint.x);
			min.y = Math.min(startPoint.y, endPoint.y);
			max.x = Math.max(startPoint.x, endPoint.x);
			max.y = Math.max(startPoint.y, endPoint.y);
			x = min.x;
			y = min.y;
			w = max.x - min.x;
			h = max.y - min.y;
            RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x, y, w, h, 10.0, 10.0);
			g.fill(rect);
			g.setColor(Color.BLACK);
			// dragging to the left is shown with a dashed border
			if (endPoint.x < startPoint.x)
				g.setStroke(dashedStroke);
			else
				g.setStroke(solidStroke);
			g.draw(rect);
		}
		g.setStroke(oldStroke);
	}

	public Rectangle2D.Double getBounds() {
		if (startPoint != null && endPoint != null) {
			Point min = new Point();
			Point max = new Point();
			min.x = Math.min(startPoint.x, endPoint.x);
			min.y = Math.min(startPoint.y, endPoint.y);
			max.x = Math.max(startPoint.x, endPoint.x);
			max.y = Math.max(startPoint.y, endPoint.y);
			return new Rectangle2D.Double(min.x, min.y, max.x - min.x, max.y
					- min.y);
		}
		return null;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	@Override
	public void close() {
	}

	public boolean hasSelection() {
		return startPoint != null && endPoint != null;
	}

	/**
	 * A boxed Boolean so that null can mean no selection; a zero-width drag counts as rightward.
	 */
	public Boolean isDraggingRight() {
		if (startPoint != null && endPoint != null)
			return endPoint.x >= startPoint.x;
		return null;
	}

}
