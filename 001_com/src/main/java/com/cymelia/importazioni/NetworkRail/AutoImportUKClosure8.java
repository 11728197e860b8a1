/*
 * Sends Run Now button clicks to jButtonStartImportActionPerformed on the owning dialog, keeping
 * only that dialog reference.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener del bottone "Run Now"
 */
class AutoImportUKClosure8 implements ActionListener {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure8(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImportUK.jButtonStartImportActionPerformed(evt);
	}
}
