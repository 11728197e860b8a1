package com.cymelia.importazioni.NetworkRail;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener del cambio di stato della CheckBox per abilitare l'import
 */
class AutoImportUKClosure6 implements ItemListener {

	/**
	 * Forwards state changes of the enable-import check box to the dialog.
	 */
	final AutoImportUK autoImportUK;

	AutoImportUKClosure6(AutoImportUK autoImportUK) {
		this.autoImportUK = autoImportUK;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		autoImportUK.jCheckBoxEnabledItemStateChanged(evt);
	}
}
