/*
 * Passes focus-lost events of the server URL text field to the dialog's jTextServerUrlFocusLost,
 * so the dialog handles the end of editing.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listener della perdita del focus del TextBox dell'URL
 */
class AutoImportUKClosure3 extends FocusAdapter {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure3(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		autoImportUK.jTextServerUrlFocusLost(evt);
	}
}
