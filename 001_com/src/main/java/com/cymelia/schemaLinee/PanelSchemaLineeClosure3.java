/*
 * Action listener that forwards each event to jMenuItemRimuoviLocalitaActionPerformed on the
 * PanelSchemaLinee given at construction.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionListener;

class PanelSchemaLineeClosure3 implements ActionListener {
	final PanelSchemaLinee linee;

	PanelSchemaLineeClosure3(PanelSchemaLinee linee) {
		this.linee = linee;
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		linee.jMenuItemRimuoviLocalitaActionPerformed(evt);
	}
}
