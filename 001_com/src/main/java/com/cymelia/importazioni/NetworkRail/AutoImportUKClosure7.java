/*
 * Forwards action events of the check box that enables the import to
 * jCheckBoxEnabledActionPerformed; item state changes of that box go through a separate
 * ItemListener.
 */
package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener dell'action performed della CheckBox per abilitare l'import
 */
class AutoImportUKClosure7 implements ActionListener {

	final AutoImportUK autoImportUK;

	AutoImportUKClosure7(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		autoImportUK.jCheckBoxEnabledActionPerformed(evt);
	}
}
