/*
 * Represents one legend row: text in a font and colour, optionally preceded by a column of
 * symbols. The text outline is looked up in the owner panel's graphics cache under a key built
 * from the class name, text, font and colour, and is built through createShape when absent.
 * getWidth and getRowHeight feed LegendContent's layout, and paint draws the symbols first and
 * then the text after the gap.
 */
package com.cymelia.fondamentali.grafica.controlli;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

class LegendEntry {

	String text;
	Font font;
	Color color;
	String cacheKey;
	LegendSymbols symbols;
	private double symbolGap;
	final LegendContent owner;

	protected LegendEntry(LegendContent proprietario, String text,
			Font font) {
		this(proprietario, text, font, Legend.defaultTextColor);
	}

	protected LegendEntry(LegendContent proprietario, String text, Font font, Color color) {
		this.owner = proprietario;
		this.symbols = null;
		this.symbolGap = 10.0;
		this.text = text;
		this.font = font;
		this.color = color;
		cacheKey = getClass().getName() + "voceLegenda" + this.text + this.font
				+ this.color;
	}
	
	protected LegendEntry(LegendContent proprietario, String text, Font font, Color color, LinkedList shapes, LinkedList colors) {
		this.owner = proprietario;
		this.symbols = null;
		this.symbolGap = 10.0;
		this.text = text;
		this.font = font;
		this.color = color;
		// Symbols are built only when both lists are given; lists of unequal length are rejected
		// because each shape is filled with the colour at the same index.
		if (shapes!=null && colors!=null) {
			if (shapes.size()!=colors.size())
				throw new IllegalArgumentException("Shapes and colors size for legend records must be equal");
			else
				symbols = new LegendSymbols(proprietario, shapes, colors);
		}
		cacheKey = getClass().getName() + "voceLegenda" + this.text + this.font
				+ this.color;
	}

	Shape getShape(Graphics2D g) {
		if (owner.owner.pannelloGrafico.cacheGrafica.contiene(cacheKey))
			return owner.owner.pannelloGrafico.cacheGrafica.getShape(
					cacheKey);
		return owner.owner.pannelloGrafico.cacheGrafica.createShape(text, cacheKey, font, g);
	}

	double getWidth(Graphics2D g) {
		return getShape(g).getBounds2D().getWidth() + (symbols==null ? 0.0 : (symbolGap + symbols.getWidth()));
	}

	double getTextHeight(Graphics2D g) {
		Font oldFont = g.getFont();
		g.setFont(font);
        // Height without the leading, so rows are not padded by the font's line spacing.
        final double h = g.getFontMetrics().getHeight()
				- g.getFontMetrics().getLeading();
		g.setFont(oldFont);
		return h;
	}

	/**
	 * Half of ascent minus descent; for example, ascent 14 and descent 4 give 5. paint adds it to
	 * the vertical offset when symbols are present.
	 */
	double getCenterOffset(Graphics2D g) {
		Font oldFont = g.getFont();
		g.setFont(font);
		final double h = (double) (g.getFontMetrics().getAscent() - g
				.getFontMetrics().getDescent()) / 2;
		g.setFont(oldFont);
		return h;
	}

	/**
	 * The row is as tall as its text or its symbols, whichever is larger.
	 */
	double getRowHeight(Graphics2D g) {
		return symbols==null ? getTextHeight(g) : Math.max(getTextHeight(g), symbols.getHeight());
	}

	final void paint(Graphics2D g) {
		AffineTransform oldTrans = g.getTransform();
		Color oldColor = g.getColor();
		double height = getRowHeight(g);
		if (this.symbols!=null) {
			// symbols are centred in their column, the text follows after the gap
			g.translate(this.symbols.getWidth() / 2, height / 2);
			symbols.paintSymbols(g);
			g.translate(this.symbols.getWidth() / 2 + symbolGap, getCenterOffset(g));
		} else {
			g.translate(0, getRowHeight(g) / 2);
		}
		g.setColor(color);
		g.fill(this.getShape(g));
		g.setColor(oldColor);
		g.setTransform(oldTrans);
	}
}
