/*
 * Action listener that forwards each event to jMenuItemSetAngoloEtichettaActionPerformed on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionListener;

class PanelSchemaLineeClosure5 implements ActionListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure5(PanelSchemaLinee linee) {
		this.linee = linee;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		linee.jMenuItemSetAngoloEtichettaActionPerformed(evt);
	}
}
