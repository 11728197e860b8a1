/*
 * Action listener that forwards each event to jComboBoxTypeNameActionPerformed on the
 * ImportaFamiglieFrame given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaFamiglieFrameClosure3 implements ActionListener {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure3(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jComboBoxTypeNameActionPerformed(evt);
	}
}
