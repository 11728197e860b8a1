/*
 * Forwards every action event on the import button to
 * ImportaMRTFamiglieFrame.jButtonImportaActionPerformed, holding a fixed reference to its frame.
 */
package com.cymelia.importazioni.mrt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaMRTFamiglieImportListener implements ActionListener {
	final private ImportaMRTFamiglieFrame frame;

	ImportaMRTFamiglieImportListener(ImportaMRTFamiglieFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonImportaActionPerformed(evt);
	}
}
