/*
 * Action listener that forwards each event to jMenuItemSetAngoloLocalitaActionPerformed on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionListener;

class PanelSchemaLineeClosure2 implements ActionListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure2(PanelSchemaLinee linee) {
		this.linee = linee;
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		linee.jMenuItemSetAngoloLocalitaActionPerformed(evt);
	}
}
