/*
 * Adds a line's ID to the infrastructure layer's permitted lines, or removes it, following the
 * given check box, then redraws and refreshes the list of localities without coordinates.
 */
package com.cymelia.graforete2;

import com.cymelia.strutture.DatiLinea;

import javax.swing.JCheckBox;

class PannelloControlloGrafoReteClosure68 implements java.awt.event.ItemListener {

	final PannelloControlloGrafoRete pannello;
	final JCheckBox box;
	final DatiLinea linea;

	PannelloControlloGrafoReteClosure68 (PannelloControlloGrafoRete pannello, JCheckBox box, DatiLinea linea) {
		this.pannello = pannello;
		this.box = box;
		this.linea = linea;
	}

	public void itemStateChanged (java.awt.event.ItemEvent evt) {
		// The check box's own current state is read here, not the event's state change. The set
		// holds the line's ID rather than the line object.
		if (box.isSelected()) {
			pannello.grafoRete.getLayerInfrastruttura().getLineePermesse().add(linea.getID());
		} else {
			pannello.grafoRete.getLayerInfrastruttura().getLineePermesse().remove(linea.getID());
		}
		pannello.grafoRete.getLayerInfrastruttura().invalidaBackBuffer(false);
		pannello.pannelloRete.repaint();
		pannello.aggiornaLocalitaSenzaCoordinate();
	}

}
