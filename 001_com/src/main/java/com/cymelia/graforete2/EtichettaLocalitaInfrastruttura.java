package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Name label of a station on the network graph. Its offset is relative to the station centre on
 * the panel, so it follows the station; the text follows the station description in the current
 * code type unless it is locked.
 */
class EtichettaLocalitaInfrastruttura extends TextLabel {

	final LocalitaInfrastruttura localitaInfrastruttura;
	private final LayerInfrastruttura layerInfrastruttura;
	private boolean testoBloccato = false;

	EtichettaLocalitaInfrastruttura(LayerInfrastruttura layer, LocalitaInfrastruttura localita) {
		// A zero offset places the label on the station centre.
		this(layer, localita, new Point2D.Double(0, 0));
	}

	EtichettaLocalitaInfrastruttura(LayerInfrastruttura layer, LocalitaInfrastruttura localita, Point2D.Double offset) {
		super(layer, offset, null);
		this.layerInfrastruttura = layer;
		this.localitaInfrastruttura = localita;
	}

	void lockTesto(boolean bloccato) {
		testoBloccato = bloccato;
	}

	@Override
	public AffineTransform getTransform() {
		// Translating to the station centre first makes the label's own offset relative to the
		// station. The order of the two steps matters.
		AffineTransform at = new AffineTransform();
		Point2D.Double centro = localitaInfrastruttura.getCentroSuPanel();
		if (centro != null) {
			at.translate(centro.x, centro.y);
		}
		at.concatenate(super.getTransform());
		return at;
	}

	@Override
	public void disegna(Graphics2D g2d, LabelState labelState) {
		// A station with no centre on the panel draws no label.
		if (localitaInfrastruttura.getCentroSuPanel() == null) {
			return;
		}
		if (!testoBloccato) {
			// The text is refreshed on every draw, so a change of code type shows without
			// rebuilding the labels. lockTesto(true) keeps the current text.
			setTesto(localitaInfrastruttura.dl.getDescrizione(layerInfrastruttura.getTipoCodice()));
		}
		super.disegna(g2d, labelState);
	}
}
