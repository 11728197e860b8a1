/*
 * Provides a fixed legend layer whose box is drawn by a single LegendContent in a chosen panel
 * corner. Callers add text rows, bold headers, rows with their own font or colour, and rows with
 * symbol shapes paired with colours. Each addEntry overload fills in the shared legend font or the
 * default text colour and forwards to the content. Translation, rotation and zoom are turned off,
 * and the offset, scale and rotate overrides have empty bodies, so those calls have no effect.
 * Drawing is wrapped in an SVG group named legend.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.main.TrenoMain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.UIManager;

public class Legend extends GraphicLayer {

	private LegendContent content = null;
	/**
	 * Static and shared by all legends: a theme font set in any constructor is used by every later
	 * addEntry call that takes the default font.
	 */
	private static Font font = new Font("Arial", Font.PLAIN, 14);
	static Color defaultTextColor = new Color(220, 220, 220);
	public static Color defaultBorderColor = new Color(100, 100, 100);
	public Color color = defaultBorderColor;
	public LinkedList<Shape> shapes = createLineShapes(4);
	public LinkedList<Color> colors = colorList(defaultBorderColor);
	Corner alignment = Corner.ALTO_SINISTRA;

	public Legend(LayerPanel pannelloGrafico)  {
		super(pannelloGrafico);

		// content must exist before the setters below run, because setBackgroundColor and
		// setCornerRadius forward to it.
		content = new LegendContent(this, this);
		
		setTranslucent(true);
		setTraslabile(false);
		setRotabile(false);
		setZoomabile(false);
		setUsaBackBuffer(true);
		setBackgroundColor(new Color(0, 0, 0, 180));
		setCornerRadius(12);
		
		if (TrenoMain.isLightOrDarkTheme())
			font = UIManager.getFont("verySmallDefaultFont");
	}
	
	public void setAlignment(Corner alignment) {
		this.alignment = alignment;
	}

	public void setColor(Color color) {
		this.color = color;
		colors = colorList(color);
	}	

	@Override
	public boolean isPrintable() {
		return true;
	}	

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<GraphicObject>();
	}

	@Override
	public void disegna(Graphics2D g) {
		if (content != null) {
			initSVGGroup(g, "legend");
			content.disegna(g, LabelState.STANDARD);
			endSVGGroup(g);
		}
	}

	/**
	 * Removes all rows, then invalidates the layer's back buffer, which the constructor enabled.
	 */
	public void clear() {
		content.clearEntries();
		invalidaBackBuffer(false);
	}

	@Override
	public void setOffsetX(double offsetX) {
	}

	@Override
	public void setOffsetY(double offsetY) {
	}

	@Override
	public void setScala(double fattX, double fattY) {
	}

	@Override
	public void ruota(double angolo) {
	}

	public void addEntry(String text) {
		if (content != null)
			content.addEntry(text, font);
	}

	/**
	 * A heading line: the text in the legend font, bold.
	 */
	public void addHeader(String text) {
		addEntry(text, font.deriveFont(Font.BOLD));
	}

	public void addEntry(String text, Font font) {
		if (content != null)
			content.addEntry(text, font);
	}

	public void addEntry(String text, Color color) {
		if (content != null)
			content.addEntry(text, font, color);
	}

	public void addEntry(String text, Font font, Color color) {
		if (content != null)
			content.addEntry(text, font, color);
	}

	public void addEntry(String text, Color color, LinkedList<Shape> shapes, LinkedList<Color> colors) {
		if (content != null)
			content.addEntry(text, font, color, shapes, colors);
	}
	
	public void addEntry(String text, LinkedList<Shape> shapes, LinkedList<Color> colors) {
		if (content != null)
			content.addEntry(text, font, defaultTextColor, shapes, colors);
	}
	
	public void addEntry(String text, Font font, LinkedList<Shape> shapes, LinkedList<Color> colors) {
		if (content != null)
			content.addEntry(text, font, defaultTextColor, shapes, colors);
	}

	public void addEntry(String text, Font font, Color color, LinkedList<Shape> shapes, LinkedList<Color> colors) {
		if (content != null)
			content.addEntry(text, font, color, shapes, colors);
	}

	/**
	 * These setters forward to the content; a radius change also makes the content rebuild its
	 * outline on the next paint.
	 */
	public void setBorderColor(Color borderColor) {
		content.setBorderColor(borderColor);
	}
	
	public void setBackgroundColor(Color fillColor) {
		content.setFillColor(fillColor);
	}

	public void setCornerRadius(double radius) {
		content.setCornerRadius(radius);
	}
	
	/**
	 * Builds the outline of a horizontal line from (-10,0) to (10,0), stroked at the given width
	 * with round caps. For width 4 the shape spans x from -12 to 12 and y from -2 to 2.
	 */
	public static LinkedList<Shape> createLineShapes(double width) {
		LinkedList<Shape> out = new LinkedList<Shape>();
		out.add(new BasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(new Line2D.Double(-10.0, 0.0, 10.0, 0.0)));
		return out;
	}

	/**
	 * Wraps one colour in a list so it pairs with the single shape from createLineShapes.
	 */
	public static LinkedList<Color> colorList(Color c) {
		LinkedList<Color> out = new LinkedList<Color>();
		out.add(c);
		return out;
	}
	
	@Override
	public void close() {
	}

}
