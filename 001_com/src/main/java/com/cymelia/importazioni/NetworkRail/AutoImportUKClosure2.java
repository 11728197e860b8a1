/*
 * Forwards clicks of the Save button to the dialog's jButtonSaveActionPerformed, keeping only the
 * dialog reference given at construction.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener del bottone "Save"
 */
class AutoImportUKClosure2 implements ActionListener {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure2(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImportUK.jButtonSaveActionPerformed(evt);
	}
}
