/*
 * Holds the parallel shape and colour lists of a legend row's symbol column. Width and height come
 * from the bounds of the union of all the shapes, computed once and cached; empty lists give zero.
 * paintSymbols centres that union on the current origin and fills each shape in its paired colour.
 */
package com.cymelia.fondamentali.grafica.controlli;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

class LegendSymbols {

	LinkedList<Shape> shapes;
	LinkedList<Color> colors;
	private Double cachedWidth, cachedHeight;
	final LegendContent content;

	protected LegendSymbols(LegendContent contenuto, LinkedList shapes, LinkedList colors) {
		this.content = contenuto;
		this.cachedWidth = null;
		this.cachedHeight = null;
		this.shapes = shapes;
		this.colors = colors;
	}
	
	protected Shape combinedShape() {
		Area out = new Area();
		for (Shape s : shapes) {
			out.add(new Area(s));
		}
		return out;
	}
	
	protected double getWidth () {
		if (shapes.isEmpty())
			return 0;
		else {
	    	// The cache is never reset, so the shapes must not change after the first size query.
	    	if (cachedWidth==null)
	    		cachedWidth = combinedShape().getBounds2D().getWidth();
	    	return cachedWidth;
		}
	}
	
    protected double getHeight() {
		if (shapes.isEmpty())
			return 0;
		else {
	    	if (cachedHeight==null)
	    		cachedHeight = combinedShape().getBounds2D().getHeight();
	    	return cachedHeight;
		}
    }
    
	final void paintSymbols(Graphics2D g) {
		AffineTransform oldTrans = g.getTransform();
		Color oldColor = g.getColor();
		// centre the combined symbols on the current origin
		Rectangle2D bounds = combinedShape().getBounds2D();		
		g.translate(-bounds.getCenterX(), -bounds.getCenterY());
		for (int i = 0 ; i < shapes.size() ; i++) {
			Shape s = shapes.get(i);
			g.setColor(colors.get(i));
			g.fill(s);
		}
		g.setColor(oldColor);
		g.setTransform(oldTrans);
	}
}
