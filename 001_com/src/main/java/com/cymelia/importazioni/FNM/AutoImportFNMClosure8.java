/*
 * Relays each action event it receives to jButtonStartImportActionPerformed on the AutoImportFNM
 * instance given at construction, so the form handles it.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoImportFNMClosure8 implements ActionListener {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure8(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImport.jButtonStartImportActionPerformed(evt);
	}

}
