/*
 * Relays each action event it receives to jButtonSaveActionPerformed on the AutoImportFNM instance
 * given at construction, so the handling stays in that form.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener all'evento di salvataggio
 */
class AutoImportFNMClosure2 implements ActionListener {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure2(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImport.jButtonSaveActionPerformed(evt);
	}

}
