package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.geom.Point2D;

/**
 * Label of an arc, set from outside (LayerInfrastruttura.setEtichettaArco). It stands at the
 * middle of the drawn arc, above it for the direct direction and below it for the inverse one.
 */
class EtichettaArcoInfrastruttura extends TextLabel {

	/**
	 * In panel pixels with y growing downward, so -20 places the label above the arc midpoint and
	 * +20 below it.
	 */
	private static final double DISTANZA_DALL_ARCO = 20;

	private final ArcoInfrastruttura arcoInfrastruttura;
	private final boolean diretta;

	EtichettaArcoInfrastruttura(ArcoInfrastruttura arcoInfrastruttura, String testo, boolean diretta) {
		super(arcoInfrastruttura.layerInfrastruttura, new Point2D.Double(0, 0), testo);
		this.arcoInfrastruttura = arcoInfrastruttura;
		this.diretta = diretta;
		// The label is positioned at once, so it never starts at the origin.
		update();
	}

	/**
	 * Moves the label to the middle of the arc as it is drawn now.
	 */
	void update() {
		Point2D.Double centro = arcoInfrastruttura.getPointOnPanel(arcoInfrastruttura.getLunghezzaTotale() / 2.0);
		// When the arc has no point on the panel, the label keeps its last position.
		if (centro != null) {
			setOffset(centro.x, centro.y + (diretta ? -DISTANZA_DALL_ARCO : DISTANZA_DALL_ARCO));
		}
	}
}
