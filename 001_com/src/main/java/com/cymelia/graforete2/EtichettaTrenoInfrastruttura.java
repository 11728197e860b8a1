/*
 * Label that follows a train: getTransform adds the label's own offset of 25 pixels upward to the
 * train's reference point, and disegna copies the train's current description into the text before
 * each drawing. While the train has no reference point, nothing is drawn.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Label with the description of a train shown on the network graph, drawn just above the train.
 */
class EtichettaTrenoInfrastruttura extends TextLabel {

	private static final double DISTANZA_DAL_TRENO = 25;

	private final TrenoInfrastruttura trenoInfrastruttura;

	EtichettaTrenoInfrastruttura(TrenoInfrastruttura trenoInfrastruttura) {
		super(trenoInfrastruttura.li, new Point2D.Double(0, -DISTANZA_DAL_TRENO), trenoInfrastruttura.descrizione);
		this.trenoInfrastruttura = trenoInfrastruttura;
	}

	@Override
	public AffineTransform getTransform() {
		AffineTransform at = new AffineTransform();
		// With no reference point the transform is only the label's own offset; disegna draws
		// nothing in that case anyway.
		if (trenoInfrastruttura.pRef != null) {
			at.translate(trenoInfrastruttura.pRef.x, trenoInfrastruttura.pRef.y);
		}
		at.concatenate(super.getTransform());
		return at;
	}

	@Override
	public void disegna(Graphics2D g2d, LabelState labelState) {
		if (trenoInfrastruttura.pRef == null) {
			return;
		}
		// The text is set again on every paint, so a changed description shows without rebuilding
		// the label.
		setTesto(trenoInfrastruttura.descrizione);
		super.disegna(g2d, labelState);
	}
}
