/*
 * Passes every key typed into the server URL text field to the dialog's jTextServerUrlKeyTyped;
 * the other key callbacks stay empty.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listener dei tasti scritti nel TextBox dell'URL
 */
class AutoImportUKClosure4 extends KeyAdapter {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure4(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		autoImportUK.jTextServerUrlKeyTyped(evt);
	}
}
