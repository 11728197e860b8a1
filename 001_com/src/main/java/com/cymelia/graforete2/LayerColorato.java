/*
 * Graphic layer that, while visible, covers the whole panel with one translucent colour, white at
 * alpha 127 by default. setColorRGB changes only the RGB channels and setTransparency only the
 * alpha, so either can change without losing the other.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.HashSet;

public class LayerColorato extends GraphicLayer {

	private boolean isVisible = true;
	private Color color = new Color(0xFF, 0xFF, 0xFF, 0x7F);

	public LayerColorato(final LayerPanel pannelloGrafico) {
		super(pannelloGrafico);
	}

	@Override
	public boolean isPrintable() {
		return isVisible;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public void disegna(final Graphics2D g) {
		if (!isVisible) {
			return;
		}

		final AffineTransform old = g.getTransform();
		// Dividing by the initial transform's scale gives the panel size in that transform's
		// units: an 800 px panel at scale 2 gives w = 400, which the transform draws back as 800
		// px.
		final int w = (int) (pannelloGrafico.getWidth() / pannelloGrafico.getTrasformataIniziale().getScaleX());
		final int h = (int) (pannelloGrafico.getHeight() / pannelloGrafico.getTrasformataIniziale().getScaleY());
		
		final Color oldColor = g.getColor();
		g.setTransform(pannelloGrafico.getTrasformataIniziale());
		g.setColor(color);
		g.fillRoundRect(0, 0, w, h, 1, 1);
		// Transform and colour are restored so that layers drawn afterwards are unaffected.
		g.setTransform(old);
		g.setColor(oldColor);
	}

	@Override
	public void close() {
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	public void setColorRGB(final Color newColor) {
		this.color = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), this.color.getAlpha());
	}

	public Color getColor() {
		return this.color;
	}
	
	public void setVisible(final boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	public void setTransparency(float transparency) {
		if (transparency < 0) {
			transparency = 0;
		} else if (transparency > 100) {
			transparency = 100;
		}

		// Percent transparency becomes inverted alpha: 0 gives 255 (opaque), 100 gives 0, and 50
		// gives round(127.5) = 128.
		this.color = new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), Math.round(0xFF * (1.0f - transparency / 100)));
	}
}
