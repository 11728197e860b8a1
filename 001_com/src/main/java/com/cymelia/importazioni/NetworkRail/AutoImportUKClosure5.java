/*
 * Routes Test button presses to jButtonTestActionPerformed on the dialog given to the constructor,
 * holding no other state.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener del bottone "Test"
 */
class AutoImportUKClosure5 implements ActionListener {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure5(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImportUK.jButtonTestActionPerformed(evt);
	}
}
