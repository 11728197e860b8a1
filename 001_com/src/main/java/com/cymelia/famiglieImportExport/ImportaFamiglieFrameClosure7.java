/*
 * Action listener that forwards each event to jButtonChooseLogFileActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure7 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure7(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonChooseLogFileActionPerformed(evt);
	}
}
