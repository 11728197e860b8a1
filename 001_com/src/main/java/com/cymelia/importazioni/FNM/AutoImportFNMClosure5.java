/*
 * Relays each action event it receives to jButtonTestActionPerformed on the AutoImportFNM instance
 * given at construction, so the handling code stays in that form.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener all'evento di test di connessione al server
 */
class AutoImportFNMClosure5 implements ActionListener {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure5(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImport.jButtonTestActionPerformed(evt);
	}

}
