/*
 * Forwards the select button's action event to the frame's confirmSelection.
 */
package com.cymelia.editor;

class StationSelectionListener implements java.awt.event.ActionListener {

	final StationSelectionFrame	frame;

	StationSelectionListener(StationSelectionFrame frame2) {
		frame = frame2;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		frame.confirmSelection(evt);
	}

}
