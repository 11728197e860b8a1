/*
 * Relays each action event it receives to jButtonResetActionPerformed on the AutoImportFNM
 * instance given at construction, so the form handles it.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoImportFNMClosure9 implements ActionListener {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure9(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImport.jButtonResetActionPerformed(evt);
	}

}
