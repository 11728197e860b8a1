/*
 * Sends the window-closing event to ImportaMRTFamiglieFrame.formWindowClosing, which saves the
 * scenario state and disposes the frame.
 */
package com.cymelia.importazioni.mrt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaMRTFamiglieWindowAdapter extends WindowAdapter {
	final private ImportaMRTFamiglieFrame frame;

	ImportaMRTFamiglieWindowAdapter(ImportaMRTFamiglieFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		frame.formWindowClosing(evt);
	}
}
