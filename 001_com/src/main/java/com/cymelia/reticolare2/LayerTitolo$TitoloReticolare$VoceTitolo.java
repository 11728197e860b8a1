package com.cymelia.reticolare2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A single line of the title. Its text outline is looked up in the panel's graphics cache under
 * key.
 */
public class LayerTitolo$TitoloReticolare$VoceTitolo {

	String key;
	public String s;
	public Font f;
	public Color c;
	private double DISTANZA_ICONA_TESTO = 10;

	final LayerTitolo$TitoloReticolare titoloReticolare;

	protected LayerTitolo$TitoloReticolare$VoceTitolo(final LayerTitolo$TitoloReticolare titoloReticolare,
			final String text, final Font font) {
		this(titoloReticolare, text, font, LayerTitolo.COLORE_DEFAULT);
	}

	protected LayerTitolo$TitoloReticolare$VoceTitolo(final LayerTitolo$TitoloReticolare titoloReticolare,
			final String text, final Font font, final Color color) {
		super();

		this.titoloReticolare = titoloReticolare;
		this.s = text;
		this.f = font;
		this.c = color == null ? LayerTitolo.COLORE_DEFAULT : color;
		// The key is built from class, text, font and colour. Only a line with exactly the same
		// values reuses a cached outline.
		this.key = this.getClass().getName() + "VoceTitolo" + this.s + this.f + this.c;

	}

	/**
	 * Returns the cached outline when there is one. Otherwise it asks the cache to create it under
	 * this key.
	 */
	Shape getShapeTesto(final Graphics2D g) {
		if (this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica.contiene(this.key)) { return this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica
				.getShape(this.key); }

		return this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica.creaShapeTesto(this.s, this.key, this.f, g);
	}

	double getLarghezza(final Graphics2D g) {
		return this.getShapeTesto(g).getBounds2D().getWidth();
	}

	/**
	 * The font is set only to measure the line and is then put back, so the caller's Graphics2D
	 * keeps its font.
	 */
	double getAltezzaTesto(final Graphics2D g) {
		double altezza;
		final Font oldFont = g.getFont();
		g.setFont(this.f);
		altezza = g.getFontMetrics().getHeight();
		g.setFont(oldFont);
		return altezza;

	}

	double getMedianaTesto(final Graphics2D g) {
		double median;
		final Font oldFont = g.getFont();
		g.setFont(this.f);
		// Half the difference between ascent and descent. For example, ascent 12 and descent 4
		// give 4.0.
		median = (g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2.0;
		g.setFont(oldFont);
		return median;

	}

	double getAltezza(final Graphics2D g) {
		return this.getAltezzaTesto(g);
	}

	/**
	 * Draws the text with the top-left corner of its bounds at the current origin. The colour and
	 * transform are restored before returning.
	 */
	final void disegna(final Graphics2D g) {
		final AffineTransform originale = g.getTransform();
		final Color oldColor = g.getColor();

		g.setColor(this.c);
		final Rectangle2D bound = this.getShapeTesto(g).getBounds2D();
		// porta l'angolo in alto a sinistra del testo nell'origine
		g.translate(-bound.getX(), -bound.getY());
		g.fill(this.getShapeTesto(g));
		g.setColor(oldColor);

		g.setTransform(originale);
	}
}
