/*
 * Paints a small filled triangle for a Swing painter, pointing in a fixed direction and colored by
 * a fixed state. The direction and state are set once in the constructor. On the first paint call,
 * createShape builds the triangle around the origin and caches it in shape. Each paint then picks
 * the color from UIManager, moves the origin to the component's center and fills the cached shape
 * there.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.UIManager;

public class ArrowPainter implements Painter {
	
	/**
	 * Side length in pixels of the square the triangle fits in. Every vertex lies at plus or minus
	 * half of it, 3 pixels.
	 */
	double arrowSize = 6.0d;
	
	ArrowDirection direction;
	ArrowState state;
	Shape shape;

	public ArrowPainter(ArrowDirection direction, ArrowState state) {
		this.direction = direction;
		this.state = state;
	}
	
	public void paintArrow(Graphics2D g, JComponent c, int width, int height) {
	
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The shape is built once and reused. createShape does not use width or height, so later
		// size changes do not alter it.
		if ( shape == null ) {
			// se ancora non ho la forma la creo
			shape = createShape(direction, width, height);
		}
		
		// determino il colore dalla state
		Color color;
		// ENABLED has no case of its own and takes the coloreEnabled key through default.
		switch (state) {
			case DISABLED:
				color = UIManager.getColor("TrenoLookAndFeel.Frecce:coloreDisabled");
				break;
			case MOUSEOVER:
				color = UIManager.getColor("TrenoLookAndFeel.Frecce:coloreMouseOver");
				break;
			case PRESSED:
				color = UIManager.getColor("TrenoLookAndFeel.Frecce:colorePressed");
				break;
			default:
				color = UIManager.getColor("TrenoLookAndFeel.Frecce:coloreEnabled");
				break;
		}
		
		// applicare la forma considerando la dimensione del componente
		
		Color prevColor = g.getColor();
		// Centers the origin-based triangle in the component. For example, with width 20, height
		// 16 and UP, the origin moves to (10,8), so the vertices (-3,3), (3,3) and (0,-3) land at
		// (7,11), (13,11) and (10,5). The apex points up because y grows downward.
		g.translate(width / 2d, height / 2d);
	
		g.setColor(color);
		g.fill(shape);
		g.setColor(prevColor);
		
	}

	private Shape createShape(ArrowDirection direction, int width, int height) {
		
		GeneralPath s = new GeneralPath();
		
		switch (direction) {
			case UP:
				s.moveTo(- arrowSize / 2, arrowSize / 2);
				s.lineTo(arrowSize / 2, arrowSize / 2);
				s.lineTo(0, - arrowSize / 2);
				s.closePath();
				break;
			case DOWN:
				s.moveTo(- arrowSize / 2, - arrowSize / 2);
				s.lineTo(arrowSize / 2, - arrowSize / 2);
				s.lineTo(0, arrowSize / 2);
				s.closePath();
				break;
			case LEFT:
				s.moveTo(arrowSize / 2, - arrowSize / 2);
				s.lineTo(arrowSize / 2, arrowSize / 2);
				s.lineTo(- arrowSize / 2, 0);
				s.closePath();
				break;
			case RIGHT:
				s.moveTo(- arrowSize / 2, - arrowSize / 2);
				s.lineTo(- arrowSize / 2, arrowSize / 2);
				s.lineTo(arrowSize / 2, 0);
				s.closePath();
				break;
			default:
				break;
		}
		
		return s;
	}

	@Override
	public void paint(Graphics2D g, Object object, int width, int height) {
		// Throws ClassCastException if the painted object is not a JComponent.
		paintArrow(g, (JComponent) object, width, height);
	}

}
