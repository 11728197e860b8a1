/*
 * Sends Reset button clicks to the dialog's jButtonResetActionPerformed handler; all behaviour
 * lives in the dialog.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener del bottone "Reset"
 */
class AutoImportUKClosure9 implements ActionListener {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure9(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImportUK.jButtonResetActionPerformed(evt);
	}
}
