/*
 * Relays key-typed events to jTextServerUrlKeyTyped on the AutoImportFNM instance given at
 * construction; pressed and released keys are ignored.
 */
package com.cymelia.importazioni.FNM;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AutoImportFNMClosure4 extends KeyAdapter {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure4(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		autoImport.jTextServerUrlKeyTyped(evt);
	}

}
