/*
 * Action listener that forwards each event to jCheckBoxLogToFileActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure6 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure6(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jCheckBoxLogToFileActionPerformed(evt);
	}
}
