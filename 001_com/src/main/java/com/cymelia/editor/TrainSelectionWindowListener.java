/*
 * Forwards windowClosing to the frame's onWindowClosing, which saves its placement into the map it
 * was restored from.
 */
package com.cymelia.editor;

class TrainSelectionWindowListener extends java.awt.event.WindowAdapter {

	final TrainSelectionFrame	frame;

	TrainSelectionWindowListener(TrainSelectionFrame frame2) {
		super();
		frame = frame2;
	}

	@Override
	public void windowClosing(java.awt.event.WindowEvent evt) {
		frame.onWindowClosing(evt);
	}

}
