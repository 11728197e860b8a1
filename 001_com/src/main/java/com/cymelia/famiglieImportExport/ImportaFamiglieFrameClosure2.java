/*
 * Action listener that forwards each event to jButtonImportaActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure2 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure2(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonImportaActionPerformed(evt);
	}
}
