/*
 * Action listener that forwards each event to jButtonChooseFileActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure4 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure4(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonChooseFileActionPerformed(evt);
	}
}
