/*
 * A layer that holds one text label and draws it in STANDARD state. It is excluded from zoom,
 * rotation and translation, is marked translucent and printable, and reports no modified and no
 * hovered objects.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.HashSet;

class FixedOverlayLayer extends GraphicLayer {

	TextLabel label;

	FixedOverlayLayer(LayerPanel pannelloGrafico) {
		super(pannelloGrafico);
		setZoomabile(false);
		setTranslucent(true);
		setRotabile(false);
		setTraslabile(false);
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
	public void disegna(Graphics2D g2d) {
		// The caller's transform is saved here and put back after the label has drawn.
		AffineTransform preTransform = g2d.getTransform();

		label.disegna(g2d, LabelState.STANDARD);

		g2d.setTransform(preTransform);
	}

	@Override
	public void close() {}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	final void setLabel(TextLabel label) {
		this.label = label;
	}

}
