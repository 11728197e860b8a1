/*
 * Menu action listener that keeps only a reference to the layer and forwards each event to its
 * jMenuItemLocalitaRuotaActionPerformed handler.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerInfrastrutturaClosure6 implements ActionListener {
	final LayerInfrastruttura infrastruttura;

	LayerInfrastrutturaClosure6(LayerInfrastruttura infrastruttura) {
		this.infrastruttura = infrastruttura;
	}

	public void actionPerformed(ActionEvent e) {
		this.infrastruttura.jMenuItemLocalitaRuotaActionPerformed(e);
	}
}
