package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Collection;
import java.util.HashSet;

/**
 * Hit target for the close marker of an ArcProgressPanel; drawn as a semi-transparent red cross.
 */
class HighlightHandle extends GraphicObject {
	final ArcProgressPanel owner;

	public HighlightHandle(ArcProgressPanel owner, ArcProgressPanel panel) {
		super(panel);
		this.owner = owner;
	}

	@Override
	public void disegna(Graphics2D g, LabelState state) {
		Color old = g.getColor();
		g.setColor(new Color(196, 0, 4, 220));
		this.owner.closeMarker.drawCross(g);
		g.setColor(old);
	}
	
	@Override
	public Collection<Shape> getShapeContenitrici() {
		Collection<Shape> shapes = new HashSet<Shape>();
		int w = ArcProgressPanel.defaultWidth;
		int h = ArcProgressPanel.defaultHeight;
		// x and y are computed but not used by the shape below.
		double x = this.owner.pannelloGrafico.getWidth() / 2 - w / 2;
		double y = this.owner.pannelloGrafico.getHeight() / 2 - h / 2;
		// The ellipse starts half the marker's size above and left of the marker centre, which
		// stays where it is, and takes the default panel width and height.
		shapes.add(new Ellipse2D.Double(this.owner.closeMarker.center.x - this.owner.closeMarker.getWidth() / 2.0f,
				this.owner.closeMarker.center.y - this.owner.closeMarker.getHeight() / 2.0f, w, h));
		return shapes;
	}
}
