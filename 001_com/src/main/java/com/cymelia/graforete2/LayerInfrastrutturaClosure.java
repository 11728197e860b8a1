/*
 * Background thread that opens the line editor for the line an arc belongs to. If the arc's
 * starting end has no line id, it shows an error dialog instead. Both paths end with sblocca on
 * the panel, so the panel is released whether or not the editor opens.
 */
package com.cymelia.graforete2;

import com.cymelia.editorlinee.EditorLinee;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLinea;

class LayerInfrastrutturaClosure extends Thread {
	final ArcoInfrastruttura arco;
	final LayerInfrastruttura infrastruttura;

	LayerInfrastrutturaClosure(LayerInfrastruttura infrastruttura, ArcoInfrastruttura arco) {
		this.infrastruttura = infrastruttura;
		this.arco = arco;
	}

	public void run() {
		if (this.arco.da.idLinea == null) {
			Dialogs.showMessageWithType (this.infrastruttura.pannelloGrafico.getRootPane(), this.infrastruttura.testi.getString("GrafoRete.arcoSenzaLinea"), this.infrastruttura.testi.getString("GrafoRete.arcoSenzaLineaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			this.infrastruttura.pannelloGrafico.sblocca();
			return;
		}

		DatiLinea lineaAttiva = this.infrastruttura.mapLinee.get(this.arco.da.idLinea);
		// The editor receives the base window, the line's ID and the layer's current code type.
		EditorLinee modificalinea = new EditorLinee(this.infrastruttura.pannelloGrafico.trenoBase, lineaAttiva.getID(), this.infrastruttura.tipoCodice);
		modificalinea.setVisible(true);
		this.infrastruttura.pannelloGrafico.sblocca();
	}
}
