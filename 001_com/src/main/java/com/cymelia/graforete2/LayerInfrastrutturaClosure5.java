/*
 * Menu action listener that keeps only a reference to the layer and forwards each event to its
 * jMenuItemLocalitaApriLayoutActionPerformed handler.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerInfrastrutturaClosure5 implements ActionListener {
	final LayerInfrastruttura infrastruttura;

	LayerInfrastrutturaClosure5(LayerInfrastruttura infrastruttura) {
		this.infrastruttura = infrastruttura;
	}

	public void actionPerformed(ActionEvent e) {
		this.infrastruttura.jMenuItemLocalitaApriLayoutActionPerformed(e);
	}
}
