/*
 * Lays out and paints the legend box: a rounded rectangle sized to fit its rows plus padding,
 * placed 5 pixels in from the owner's chosen corner, with each LegendEntry painted below the one
 * before. The outline is computed lazily from a Graphics2D during painting. It is cleared whenever
 * a row is added or the corner radius changes. Adding and clearing rows, and the painting and
 * layout loops, lock on the entries list itself. The object never reports containing or
 * intersecting a point or rectangle.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class LegendContent extends GraphicObject {

	Shape outline = null;
	Color fillColor = null, borderColor = null;
	LinkedList<LegendEntry> entries = new LinkedList<LegendEntry>();
	private double topPadding = 10.0, bottomPadding = 10.0,
			leftPadding = 10.0, rightPadding = 10.0, entrySpacing = 10.0, cornerRadius = 0.0;
	final Legend owner;

	protected LegendContent(Legend proprietario, GraphicLayer layer) {
		super(layer);
		this.owner = proprietario;
	}

	@Override
	public void disegna(Graphics2D g, LabelState stato) {
		boolean drawBorder = true;
		AffineTransform oldTrans = g.getTransform();
		Color oldColor = g.getColor();
		if (outline == null)
			updateLayout(g);
		Rectangle2D bounds = outline.getBounds2D();
		final int alignmentSpacing = 5;
		// Example for ALTO_DESTRA on a 400-wide panel with a 120-wide box: the box is shifted to x
		// = 400 - 5 - 120 = 275 and y = 5.
		switch (owner.alignment) {
		case ALTO_SINISTRA:
			g.translate(alignmentSpacing, alignmentSpacing);
			break;
		case ALTO_DESTRA:
			g.translate(owner.pannelloGrafico.getWidth() - alignmentSpacing - bounds.getWidth(), alignmentSpacing);
			break;
		case BASSO_SINISTRA:
			g.translate(alignmentSpacing, owner.pannelloGrafico.getHeight() - alignmentSpacing - bounds.getHeight());
			break;
		case BASSO_DESTRA:
			g.translate(owner.pannelloGrafico.getWidth() - alignmentSpacing - bounds.getWidth(), owner.pannelloGrafico.getHeight() - alignmentSpacing - bounds.getHeight());
			break;
		}
		synchronized (entries) {
			// Returns early with the transform restored when there is nothing to draw.
			if (entries.isEmpty()) {
				g.setTransform(oldTrans);
				return;
			}
		}
		// A near-white fill is used when no fill colour was set; Legend sets one in its
		// constructor.
		if (fillColor != null)
			g.setColor(fillColor);
		else
			g.setColor(new Color(254, 254, 254));
		g.fill(outline);
		if (drawBorder && borderColor != null) {
			g.setColor(borderColor);
			g.draw(outline);
		}
		g.setColor(oldColor);
		// Each row is painted at the current origin, then the origin moves down by the row height
		// plus the 10-unit spacing, matching the heights summed in updateLayout.
		g.translate(leftPadding, topPadding);
		synchronized (entries) {
			for (LegendEntry e : entries) {
				e.paint(g);
				g.translate(0.0, entrySpacing + e.getRowHeight(g));
			}
		}
		g.setColor(oldColor);
		g.setTransform(oldTrans);
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		// Returns null rather than an empty set until the first paint has built the outline.
		if (outline == null)
			return null;
		Set<Shape> out = new HashSet<Shape>();
		out.add(outline);
		return out;
	}

	@Override
	public boolean contenutoInRettangolo(Rectangle2D.Double bounds) {
		return false;
	}

	@Override
	public boolean intersecaRettangolo(Rectangle2D.Double rect) {
		return false;
	}

	@Override
	public boolean contienePunto(Point2D.Double pos) {
		return false;
	}

	final void clearEntries() {
		synchronized (entries) {
			entries.clear();
		}
	}

	final void addEntry(String text, Font font) {
		synchronized (entries) {
			entries.addLast(new LegendEntry(this, text, font));
			outline = null;
		}
	}

	final void addEntry(String text, Font font, Color color) {
		// Like the other overloads this one locks entries.
		synchronized (entries) {
			entries.addLast(new LegendEntry(this, text, font, color));
			outline = null;
		}
	}

	final void addEntry(String text, Font font, Color color, LinkedList<Shape> shapes, LinkedList<Color> colors) {
		synchronized (entries) {
			entries.addLast(new LegendEntry(this, text, font, color, shapes, colors));
			outline = null;
		}
	}

	/**
	 * Height is both paddings plus each row height, with the spacing counted between rows only;
	 * width is the widest row plus left and right padding. Example: two rows 16 and 20 high give
	 * 10 + 10 - 10 + 26 + 30 = 66.
	 */
	private void updateLayout(Graphics2D g) {
		// the spacing after the last entry is not part of the box
		double height = topPadding + bottomPadding
				+ (entries.isEmpty() ? 0.0 : -entrySpacing);
		double maxWidth = 0.0;
		synchronized (entries) {
			for (LegendEntry e : entries) {
				height += e.getRowHeight(g) + entrySpacing;
				maxWidth = Math.max(maxWidth, e.getWidth(g));
			}
		}
		double width = maxWidth + (leftPadding + rightPadding);
		outline = outline = new RoundRectangle2D.Double(0.0, 0.0, width,
				height, cornerRadius, cornerRadius);
	}

	/**
	 * Takes effect on the next paint; the outline does not depend on colours, so it is kept.
	 */
	void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
	
	void setCornerRadius(double radius) {
		this.outline = null;
		cornerRadius = radius;
	}

	final void setBorderColor(Color color) {
		borderColor = color;
	}

}
