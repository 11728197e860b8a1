/*
 * Action listener that forwards each event to jButtonParseDataActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure5 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure5(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonParseDataActionPerformed(evt);
	}
}
