/*
 * Graphic layer that, when visualised, draws testo as a bold title centred horizontally near the
 * top of the panel. It starts hidden, with empty text, size 28 and black colour. The setters
 * change these values, which take effect on the next disegna call.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.HashSet;

public class LayerTitolo extends GraphicLayer {

	
	private boolean isVisualizzato;
	private String testo;
	private float fontSize = 28.0f;
	private Color foregroundColor = Color.BLACK;
	
	private static final int TOP_MARGIN = 20;
	
	public LayerTitolo(final LayerPanel pannelloGrafico) {
		super(pannelloGrafico);
		this.isVisualizzato = false;
		this.testo = "";
	}
	
	public void setIsVisualizzato(final boolean isVisualizzato) {
		this.isVisualizzato = isVisualizzato;
	}
	
	public void setTesto(final String testo) {
		this.testo = testo;
	}
	
	public void setForegroundColor(final Color color) {
		foregroundColor = color;
	}
	
	@Override
	public boolean isPrintable() {
		return isVisualizzato;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public void disegna(final Graphics2D g) {
		if (!isVisualizzato) {
			return;
		}
		final AffineTransform old = g.getTransform();
		// Width is measured in units of the initial transform, since the text is drawn under that
		// transform.
		final int w = (int) (pannelloGrafico.getWidth() / pannelloGrafico.getTrasformataIniziale().getScaleX());
		
		final Color oldColor = g.getColor();
		g.setTransform(pannelloGrafico.getTrasformataIniziale());
		g.setColor(foregroundColor);
		final int style = g.getFont().getStyle();
		final int size = g.getFont().getSize();
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		g.setFont(g.getFont().deriveFont(fontSize));
		final FontMetrics metrics = g.getFontMetrics();
		final int adv = metrics.stringWidth(testo);
		// Centres the text: for w = 800 and a 200-wide string, x = 300.
		final int x = (w / 2 - adv / 2);
		// The baseline sits half a line height plus TOP_MARGIN (20) below the top.
		final int y = metrics.getHeight() / 2 + TOP_MARGIN;
		g.drawString(testo, x, y);
		g.setTransform(old);
		// Restores the style and size saved before the bold, resized font was applied.
		g.setFont(g.getFont().deriveFont(style, size));
		g.setColor(oldColor);
	}

	@Override
	public void close() {
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	/**
	 * The int size is stored as a float because deriveFont(float) takes the size as a float.
	 */
	void setFontSize(final int fontSize) {
		this.fontSize = fontSize;
	}


}
