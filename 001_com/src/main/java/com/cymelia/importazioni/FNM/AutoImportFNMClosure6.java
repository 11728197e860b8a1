/*
 * Relays item state changes, both selection and deselection, to jCheckBoxEnabledItemStateChanged
 * on the AutoImportFNM instance given at construction.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AutoImportFNMClosure6 implements ItemListener {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure6(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		autoImport.jCheckBoxEnabledItemStateChanged(evt);
	}

}
