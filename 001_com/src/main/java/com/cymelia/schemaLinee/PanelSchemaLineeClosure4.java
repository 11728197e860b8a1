/*
 * Action listener that forwards each event to jMenuItemModificaEtichettaActionPerformed on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionListener;

class PanelSchemaLineeClosure4 implements ActionListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure4(PanelSchemaLinee linee) {
		this.linee = linee;
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		linee.jMenuItemModificaEtichettaActionPerformed(evt);
	}
}
