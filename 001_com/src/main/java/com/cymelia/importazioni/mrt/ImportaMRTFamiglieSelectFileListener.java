/*
 * Forwards every action event on the select button to
 * ImportaMRTFamiglieFrame.jButtonSelectFileActionPerformed, holding a fixed reference to its
 * frame.
 */
package com.cymelia.importazioni.mrt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaMRTFamiglieSelectFileListener implements ActionListener {
	final private ImportaMRTFamiglieFrame frame;

	ImportaMRTFamiglieSelectFileListener(ImportaMRTFamiglieFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.jButtonSelectFileActionPerformed(evt);
	}
}
