/*
 * Menu action listener that keeps only a reference to the layer and forwards each event to its
 * jMenuItemEtichetteRuotaActionPerformed handler.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerInfrastrutturaClosure4 implements ActionListener {
	final LayerInfrastruttura infrastruttura;

	LayerInfrastrutturaClosure4(LayerInfrastruttura infrastruttura) {
		this.infrastruttura = infrastruttura;
	}

	public void actionPerformed(ActionEvent e) {
		this.infrastruttura.jMenuItemEtichetteRuotaActionPerformed(e);
	}
}
