/*
 * Relays focus-lost events to jTextServerUrlFocusLost on the AutoImportFNM instance given at
 * construction; other focus events are ignored.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AutoImportFNMClosure3 extends FocusAdapter {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure3(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		autoImport.jTextServerUrlFocusLost(evt);
	}

}
