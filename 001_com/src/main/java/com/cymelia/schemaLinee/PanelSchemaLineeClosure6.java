/*
 * Action listener that forwards each event to jMenuItemRimuoviEtichettaActionPerformed on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionListener;

class PanelSchemaLineeClosure6 implements ActionListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure6(PanelSchemaLinee linee) {
		this.linee = linee;
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		linee.jMenuItemRimuoviEtichettaActionPerformed(evt);
	}
}
