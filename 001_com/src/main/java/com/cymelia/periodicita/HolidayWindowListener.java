/*
 * Sends the window-closing request to the frame's onWindowClosing, which may keep the window open.
 */
package com.cymelia.periodicita;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HolidayWindowListener extends WindowAdapter {
	final HolidayEditorFrame owner;

	HolidayWindowListener(HolidayEditorFrame owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		owner.onWindowClosing(evt);
	}
}
