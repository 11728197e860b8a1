/*
 * Adds one station load factor to the infrastructure layer's permitted factors, or removes it, as
 * an item is selected or deselected, then redraws and refreshes the list of localities without
 * coordinates.
 */
package com.cymelia.graforete2;

import com.cymelia.strutture.IDatiStationLoadFactor;

class PannelloControlloGrafoReteClosure69 implements java.awt.event.ItemListener {

	final PannelloControlloGrafoRete pannello;
	final IDatiStationLoadFactor factor;

	PannelloControlloGrafoReteClosure69 (PannelloControlloGrafoRete pannello, IDatiStationLoadFactor factor) {
		this.pannello = pannello;
		this.factor = factor;
	}

	public void itemStateChanged (java.awt.event.ItemEvent evt) {
		// Any change other than SELECTED removes the factor from the set.
		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
			pannello.grafoRete.getLayerInfrastruttura().getStationLoadFactorPermessi().add(factor);
		} else {
			pannello.grafoRete.getLayerInfrastruttura().getStationLoadFactorPermessi().remove(factor);
		}
		pannello.grafoRete.getLayerInfrastruttura().invalidaBackBuffer(false);
		pannello.pannelloRete.repaint();
		pannello.aggiornaLocalitaSenzaCoordinate();
	}

}
