/*
 * Window listener that passes a closing event to formWindowClosing on the ImportaFamiglieFrame
 * given at construction.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaFamiglieFrameClosure extends WindowAdapter {

	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure(ImportaFamiglieFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		frame.formWindowClosing(evt);
	}
}
