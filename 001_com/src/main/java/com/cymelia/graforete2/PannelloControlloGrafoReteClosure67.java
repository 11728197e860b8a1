/*
 * Keeps one locality type in or out of the infrastructure layer's set of permitted types,
 * following a selectable item, then makes the layer redraw and refreshes the panel's list of
 * localities without coordinates.
 */
package com.cymelia.graforete2;

import com.cymelia.strutture.IDatiTipoDiLocalita;

class PannelloControlloGrafoReteClosure67 implements java.awt.event.ItemListener {

	final PannelloControlloGrafoRete pannello;
	final IDatiTipoDiLocalita localita;

	PannelloControlloGrafoReteClosure67 (PannelloControlloGrafoRete pannello, IDatiTipoDiLocalita localita) {
		this.pannello = pannello;
		this.localita = localita;
	}

	public void itemStateChanged (java.awt.event.ItemEvent evt) {
		// Any change other than SELECTED, that is a deselection, removes the type.
		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
			pannello.grafoRete.getLayerInfrastruttura().getTipiLocalitaPermessi().add(localita);
		} else {
			pannello.grafoRete.getLayerInfrastruttura().getTipiLocalitaPermessi().remove(localita);
		}
		// These steps run after either branch, so both adding and removing are reflected on screen
		// and in the list.
		pannello.grafoRete.getLayerInfrastruttura().invalidaBackBuffer(false);
		pannello.pannelloRete.repaint();
		pannello.aggiornaLocalitaSenzaCoordinate();
	}

}
