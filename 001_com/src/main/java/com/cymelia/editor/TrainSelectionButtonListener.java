/*
 * Forwards the select button's click to TrainSelectionFrame.confirmSelection, which fires the
 * selection and closes the frame.
 */
package com.cymelia.editor;

class TrainSelectionButtonListener implements java.awt.event.ActionListener {
	final TrainSelectionFrame	frame;

	TrainSelectionButtonListener(TrainSelectionFrame frame2) {
		frame = frame2;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		frame.confirmSelection(evt);
	}

}
