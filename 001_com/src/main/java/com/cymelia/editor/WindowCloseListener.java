/*
 * The dialog is set to do nothing on close, so this adapter passes the closing event to the
 * editor, which disposes the dialog.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

	final MultiEdgeEditor mul;

	WindowCloseListener(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void windowClosing(WindowEvent we) {

		mul.onWindowClosing(we);
	}
}
